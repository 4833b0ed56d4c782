/*
 * Adapts a SharingTask to the BaseRule contract: the rule id is copied at construction, and
 * evaluate, reset and isEnabled all delegate to the wrapped task.
 */
package app.core;

public class RuleEvaluator extends BaseRule {
    private static final String LOG_TAG = RuleEvaluator.class.getName();
    final SharingTask rule;

    public RuleEvaluator(SharingTask sharingTask) {
        this.rule = sharingTask;
        this.ruleId = sharingTask.getRuleId();
    }

    @Override
    public final void evaluate(RuleEngine.CloseListener closeListener) {
        // A NullPointerException from the task is logged with the task's class name and not
        // rethrown, so it does not reach the caller; any other exception still propagates.
        try {
            this.rule.evaluate(closeListener);
        } catch (NullPointerException e) {
            String tag = LOG_TAG;
            String message = "Error during the evalutation of the rule";
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(message);
            stringBuilder.append(" ");
            stringBuilder.append(this.rule.getClass().getName());
            Logger.tag(tag).error(stringBuilder.toString(), e);
        }
    }

    @Override
    public final void reset() {
        this.rule.reset();
    }

    @Override
    public final boolean isEnabled() {
        return this.rule.isEnabled();
    }
}
