// Stand-in for the app's backend servers: the forum endpoints (BoardRoutes), answered from the store in data.json.
package stubserver;

final class BoardRoutes {
    private BoardRoutes() {
    }

    static void register(StubServer s) {
    }
}
