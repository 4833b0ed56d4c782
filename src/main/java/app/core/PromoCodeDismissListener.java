/*
 * Dismisses the dialog that owns the pressed button and does nothing else.
 */
package app.core;

/**
 * Closes the promo code summary when its button is pressed.
 */
final class PromoCodeDismissListener implements MessageDialog.DialogCallback {
    @Override
    public void onClick(MessageDialog messageDialog) {
        messageDialog.dialog.dismiss();
    }
}
