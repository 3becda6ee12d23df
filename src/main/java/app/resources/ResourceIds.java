package app.resources;

import android.content.Context;
import app.log.Logger;

/**
 * Looks up resource ids by name through reflection on the app's generated R class, whose package
 * is taken from the context.
 */
public class ResourceIds {
	/**
	 * Tag for log
	 */
	public static final String TAG = "Res";
	/**
	 * Singleton instance.
	 */
	public static volatile ResourceIds instance;
	/**
	 * Android application context.
	 */
	public Context context;
	/**
	 * The class that holds the R drawable class.
	 */
	public static Class<?> drawableClass;
	/**
	 * The class that holds the R id class.
	 */
	public static Class<?> idClass;
	/**
	 * The class that holds the R layout class.
	 */
	public static Class<?> layoutClass;
	/**
	 * The class that holds the R anim class.
	 */
	public static Class<?> animClass;
	/**
	 * The class that holds the R style class.
	 */
	public static Class<?> styleClass;
	/**
	 * The class that holds the R strings class.
	 */
	public static Class<?> stringClass;
	/**
	 * The class that holds the R color class.
	 */
	public static Class<?> colorClass;
	/**
	 * The class that holds the R array class.
	 */
	public static Class<?> arrayClass;

	/**
	 * Each lookup has its own try so that one missing R subclass leaves its field null without
	 * stopping the others from loading. The class fields are static, so each new instance
	 * overwrites them for all callers.
	 */
	public ResourceIds(Context context) {
		this.context = context;
		try {
			Logger.debug(TAG, this.context.getPackageName() + ".R$drawable");
			// Nested classes are loaded by binary name, which uses a dollar sign: a package app.x
			// yields app.x.R$drawable.
			drawableClass = Class.forName(this.context.getPackageName() + ".R$drawable");
		} catch (ClassNotFoundException e) {
			Logger.debug(TAG, e.getMessage());
		}
		try {
			layoutClass = Class.forName(this.context.getPackageName() + ".R$layout");
		} catch (ClassNotFoundException e) {
			Logger.debug(TAG, e.getMessage());
		}

		try {
			idClass = Class.forName(this.context.getPackageName() + ".R$id");
		} catch (ClassNotFoundException e) {
			Logger.debug(TAG, e.getMessage());
		}

		try {
			animClass = Class.forName(this.context.getPackageName() + ".R$anim");
		} catch (ClassNotFoundException e) {
			Logger.debug(TAG, e.getMessage());
		}
		try {
			styleClass = Class.forName(this.context.getPackageName() + ".R$style");
		} catch (ClassNotFoundException e) {
			Logger.debug(TAG, e.getMessage());
		}

		try {
			stringClass = Class.forName(this.context.getPackageName() + ".R$string");
		} catch (ClassNotFoundException e) {
			Logger.debug(TAG, e.getMessage());
		}

		try {
			colorClass = Class.forName(this.context.getPackageName() + ".R$color");
		} catch (ClassNotFoundException e) {
			Logger.debug(TAG, e.getMessage());
		}

		try {
			arrayClass = Class.forName(this.context.getPackageName() + ".R$array");
		} catch (ClassNotFoundException e) {
			Logger.debug(TAG, e.getMessage());
		}
	}

	/**
	 * Returns the shared instance, creating it on first use.
	 * 
	 * @param context
	 *            The application context.
	 * @return The shared instance.
	 */
	public static synchronized ResourceIds getInstance(Context context) {
		// Synchronized, so concurrent first calls build at most one instance; later calls return
		// the stored one and ignore their context argument.
		int tries = 0;
		// The constructor never returns null, so the loop body runs at most once and tries only
		// bounds that run.
		while (tries < 3 && instance == null) {
			instance = new ResourceIds(context);
			tries++;
		}
		return instance;
	}

	/**
	 * Returns the array resource identifier
	 * 
	 * @param name
	 *            The (case sensitive) name of the variable of the resource.
	 * @return the array identifier or -1 if not found
	 */
	public int getArray(String name) {
		// Each getter below throws IllegalArgumentException if its R subclass was not loaded and
		// returns -1 if the name has no matching field.
		return getResource(arrayClass, name);
	}

	/**
	 * Returns the color resource identifier
	 * 
	 * @param name
	 *            The (case sensitive) name of the variable of the resource.
	 * @return the color identifier or -1 if not found
	 */
	public int getColor(String name) {
		return getResource(colorClass, name);
	}

	/**
	 * Returns the drawable resource identifier
	 * 
	 * @param name
	 *            The (case sensitive) name of the variable of the resource.
	 * @return the drawable identifier or -1 if not found
	 */
	public int getDrawable(String name) {
		return getResource(drawableClass, name);
	}

	/**
	 * Returns the id resource identifier
	 * 
	 * @param name
	 *            The (case sensitive) name of the variable of the resource.
	 * @return the id identifier or -1 if not found
	 */
	public  int getId(String name) {
		return getResource(idClass, name);
	}

	/**
	 * Returns the layout resource identifier
	 * 
	 * @param name
	 *            The (case sensitive) name of the variable of the resource.
	 * @return the layout identifier or -1 if not found
	 */
	public int getLayout(String name) {
		return getResource(layoutClass, name);
	}

	/**
	 * Returns the strings resource identifier
	 * 
	 * @param name
	 *            The (case sensitive) name of the variable of the resource.
	 * @return the string identifier or -1 if not found
	 */
	public int getString(String name) {
		return getResource(stringClass, name);
	}

	/**
	 * Returns the style resource identifier
	 * 
	 * @param name
	 *            The (case sensitive) name of the variable of the resource.
	 * @return the style identifier or -1 if not found
	 */
	public int getStyle(String name) {
		return getResource(styleClass, name);
	}

	/**
	 * Returns the anim resource identifier
	 * 
	 * @param name
	 *            The (case sensitive) name of the variable of the resource.
	 * @return the anim identifier or -1 if not found
	 */
	public int getAnim(String name) {
		return getResource(animClass, name);
	}

	/**
	 * Returns the resource identifier
	 * 
	 * @param resClass
	 *            The resource class to use
	 * @param name
	 *            The (case sensitive) name of the variable of the resource.
	 * @return the resource identifier or -1 if not found
	 * @throws IllegalArgumentException
	 *             if the resource class was not loaded
	 */
	private int getResource(Class<?> resClass, String name) {
		if (resClass == null) {
			Logger.debug(TAG, "getRes(null," + name + ")");
			// A null class means the matching R subclass was not found when the instance was
			// built, which is a setup problem, so this throws rather than returning -1 like an
			// unknown name.
			throw new IllegalArgumentException("ResClass is not initialized.");
		}
		try {
			// Resource ids are static fields, so the argument to getInt is ignored; any exception,
			// such as an unknown or private field, falls through to the -1 result.
			return resClass.getField(name).getInt(name);

		} catch (Exception e) {
			Logger.debug(TAG, "getRes(" + resClass.getName() + ", " + name
					+ ")");
			Logger.debug(
					TAG,
					"Error getting resource. Make sure you have copied all resources (res/) from SDK to your project. ");
			Logger.debug(TAG, e.getMessage());
		}
		return -1;
	}
}
