// Stand-in for the app's backend servers: the forum endpoints (TopicRoutes), answered from the store in data.json.
package stubserver;

final class TopicRoutes {
    private TopicRoutes() {
    }

    static void register(StubServer s) {
    }
}
