// Replacement for xUtils 2's ViewUtils, written from this app's calls.
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;

/**
 * Fills @ViewInject fields and hooks @OnClick / @OnItemClick / @OnItemLongClick
 * methods of the target's own class (declared members only, not superclasses).
 * Ids that name no view under the root are skipped.
 */
public class ViewUtils {

	private ViewUtils() {
	}

	/** Sets the @ContentView layout (if any), then injects against the activity's window. */
	public static void inject(Activity activity) {
		ContentView cv = activity.getClass().getAnnotation(ContentView.class);
		if (cv != null) {
			activity.setContentView(cv.value());
		}
		inject(activity, activity.getWindow().getDecorView());
	}

	/** Injects the target's fields and event methods from views found under root. */
	public static void inject(Object target, View root) {
		Class<?> cls = target.getClass();
		for (Field f : cls.getDeclaredFields()) {
			ViewInject vi = f.getAnnotation(ViewInject.class);
			if (vi == null) {
				continue;
			}
			View v = root.findViewById(vi.value());
			if (v == null) {
				continue;
			}
			try {
				f.setAccessible(true);
				f.set(target, v);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		for (final Method m : cls.getDeclaredMethods()) {
			OnClick oc = m.getAnnotation(OnClick.class);
			if (oc != null) {
				View v = root.findViewById(oc.value());
				if (v != null) {
					m.setAccessible(true);
					final Object t = target;
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							call(m, t, view);
						}
					});
				}
			}
			OnItemClick oic = m.getAnnotation(OnItemClick.class);
			if (oic != null) {
				View v = root.findViewById(oic.value());
				if (v != null) {
					m.setAccessible(true);
					final Object t = target;
					((AdapterView<?>) v).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							call(m, t, parent, view, position, id);
						}
					});
				}
			}
			OnItemLongClick oilc = m.getAnnotation(OnItemLongClick.class);
			if (oilc != null) {
				View v = root.findViewById(oilc.value());
				if (v != null) {
					m.setAccessible(true);
					final Object t = target;
					((AdapterView<?>) v).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
							Object r = call(m, t, parent, view, position, id);
							return r instanceof Boolean && (Boolean) r;
						}
					});
				}
			}
		}
	}

	// 调用事件方法; 方法里抛出的异常原样(或包成 RuntimeException)抛出
	private static Object call(Method m, Object target, Object... args) {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable c = e.getCause();
			if (c instanceof RuntimeException) {
				throw (RuntimeException) c;
			}
			if (c instanceof Error) {
				throw (Error) c;
			}
			throw new RuntimeException(c);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
