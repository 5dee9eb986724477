package standin;

/**
 * Pay types and orders. Billing here never marks an order paid nor a user VIP on its own.
 */
class PayRoutes {
    static void register(StandInServer s) {
    }
}
