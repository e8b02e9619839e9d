package store;

/**
 * Test code only: makes the store stand-in answer purchases as paid, and back to unpaid with
 * nothing owned.
 */
public final class PaidStore {

    public static void paid(boolean paid) {
        Store.paid = paid;
        Store.owned.clear();
    }
}
