// Stand-in for the Flutter embedding (an engine, not served here): the route stack the Dart side
// would navigate.
package io.flutter.embedding.engine.systemchannels;

import java.util.ArrayDeque;
import java.util.Deque;

public class NavigationChannel {

    private final Deque<String> routes = new ArrayDeque<>();

    public void pushRoute(String route) {
        // The real channel sends this route to Dart and stores nothing.
        routes.push(route);
    }

    public void popRoute() {
        routes.poll();
    }

    public String currentRoute() {
        return routes.isEmpty() ? "/" : routes.peek();
    }
}
