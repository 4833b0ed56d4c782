/*
 * Combines two load requests, first and second, into one and reports them to an optional parent
 * coordinator as a single request. The parent chain is consulted before a child may set its image
 * or report completion, so nested composites answer together. Both children must be assigned
 * before any method runs, since every method dereferences them.
 */
package app.core;

public final class CompositeRequest implements RequestCoordinator, LoadRequest {
	private RequestCoordinator parent;
	public LoadRequest first, second;

	public CompositeRequest() {
		this(null);
	}

	public CompositeRequest(CompositeRequest parent) {
		this.parent = parent;
	}

	@Override
	public final boolean canSetImage(LoadRequest request) {
		// The first request may always set its image; any other request, such as second, may only
		// while first has no resource yet.
		return (this.parent == null || this.parent.canSetImage(this))
				&& (request.equals(this.first) || !this.first.isResourceSet());
	}

	@Override
	public final boolean canNotifyCompleted(LoadRequest request) {

		// Only first may report completion, and only while neither child nor any ancestor has a
		// resource set.
		boolean __canNotify = (parent == null || parent.canNotifyCompleted(this))

				&& request.equals(first)

				// nothing has a resource set yet
				&& (parent == null || !parent.isAnyResourceSet())
				&& !first.isResourceSet()
				&& !second.isResourceSet();

		return __canNotify;
	}

	@Override
	public final boolean isAnyResourceSet() {
		return (this.parent != null && this.parent.isAnyResourceSet())
				|| this.first.isResourceSet() || this.second.isResourceSet();

	}

	@Override
	public final void onRequestSucceeded(LoadRequest request) {
		// A success from second stops here; a success from any other request is passed up the
		// chain and then starts second unless it has already failed.
		if (request.equals(this.second)) {
			return;
		}

		if (this.parent != null) {
			this.parent.onRequestSucceeded(this);
		}

		if (!this.second.isFailed()) {
			this.second.begin();
		}
	}

	@Override
	public final void pause() {
		if (this.second.isRunning()) {
			this.second.pause();
		}

		if (this.first.isRunning()) {
			this.first.pause();
		}

	}

	@Override
	public final void clear() {
		first.clear();
		second.clear();
	}

	@Override
	public final void begin() {
		second.begin();
		first.begin();
	}

	@Override
	public final boolean isRunning() {
		// Running and cancelled state follow first alone, while failed and resource-set state
		// combine both children.
		return first.isRunning();
	}

	@Override
	public final boolean isFailed() {
		return first.isFailed() || second.isFailed();
	}

	@Override
	public final boolean isResourceSet() {
		return first.isResourceSet() || second.isResourceSet();
	}

	@Override
	public final boolean isCancelled() {
		return first.isCancelled();
	}

	@Override
	public final void recycle() {
		first.recycle();
		second.recycle();
	}
}
