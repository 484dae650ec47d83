// Stand-in for the phone's display surfaces: once a (non-GL) SurfaceView of a resumed activity is
// laid out and shown, its holder's callbacks get surfaceCreated and surfaceChanged, as on a phone,
// so the camera screens open the camera and start the preview.
package cc.xiaoxi.voicereader.host;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class PreviewSurfaces implements Application.ActivityLifecycleCallbacks {
    private final Set<Object> watched = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
    private final Set<Object> created = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    @Override
    public void onActivityResumed(Activity activity) {
        final View decor = activity.getWindow().getDecorView();
        if (!watched.add(decor)) {
            return;
        }
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                createSurfaces(decor);
            }
        });
        createSurfaces(decor);
    }

    private void createSurfaces(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        } else if (view instanceof SurfaceView && !(view instanceof GLSurfaceView)
                && view.isShown() && view.getWidth() > 0 && created.add(view)) {
            final SurfaceView surface = (SurfaceView) view;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(surface)).getFakeSurfaceHolder();
                    for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                        callback.surfaceCreated(holder);
                        callback.surfaceChanged(holder, PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
