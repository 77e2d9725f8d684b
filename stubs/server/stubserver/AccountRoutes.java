// Stand-in for the app's backend servers: the account endpoints (AccountRoutes), answered from the store in data.json.
package stubserver;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(StubServer s) {
    }
}
