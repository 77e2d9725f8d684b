// Stand-in for the app's backend servers: the account endpoints (SafetyRoutes), answered from the store in data.json.
package stubserver;

final class SafetyRoutes {
    private SafetyRoutes() {
    }

    static void register(StubServer s) {
    }
}
