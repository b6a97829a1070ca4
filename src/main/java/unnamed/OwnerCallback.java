package unnamed;

/**
 * A callback that forwards to its owner.
 */
class OwnerCallback extends BaseCallback {

    /**
     * The owner of the callback.
     */
    final CallbackOwner owner;

    OwnerCallback(CallbackOwner owner) {
        this.owner = owner;
    }

    @Override
    public void call() {
        owner.onCallback();
    }
}
