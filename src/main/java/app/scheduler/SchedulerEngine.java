/*
 * Keeps one Flutter engine in FlutterEngineCache under the key SchedulerFlutterEngine and opens
 * Flutter screens on it. getEngine returns the cached engine, or has createEngine start one on the
 * application context and cache it. openTimetableGrid then pushes a route and launches a
 * FlutterActivity bound to that same key.
 */
package app.scheduler;

import android.content.Context;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;

public class SchedulerEngine {

    public static FlutterEngine getEngine(Context ctx){
        FlutterEngine engine = FlutterEngineCache
                .getInstance().get("SchedulerFlutterEngine");
        if (engine == null) {
            engine = SchedulerEngine.createEngine(ctx.getApplicationContext());
        }
        return engine;
    }

    public static void openTimetableGrid(Context ctx){
        FlutterEngine engine = getEngine(ctx);
        engine.getNavigationChannel().pushRoute("/timetable_grid");
        // The route is pushed before the activity starts, so the activity attaches to an engine
        // that is already on the timetable grid.
        ctx.startActivity(FlutterActivity.withCachedEngine("SchedulerFlutterEngine").build(ctx));
    }

    public static FlutterEngine createEngine(Context context) {
        FlutterEngine engine = new FlutterEngine(context);
        engine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
        FlutterEngineCache.getInstance().put("SchedulerFlutterEngine", engine);
        return engine;
    }

}
