package de.daltalia.mk.kall.athen.appDelegation.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Preferences and class-path resources of the application.
 */
public class ApplicationUtil {
	private static final Preferences PREFERENCES = Preferences.userNodeForPackage(ApplicationUtil.class);

	public static String getFromPreferences(String key, String defaultValue) {
		return PREFERENCES.get(key, defaultValue);
	}

	public static void saveToPreferences(String key, String value) {
		PREFERENCES.put(key, value);
		try {
			PREFERENCES.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param path
	 *            a class-path resource, e.g. "/ressources/CorefTypeSystem.xml"
	 * @return the resource, or null if there is none
	 */
	public static InputStream getBundleRessourceAsStream(String path) {
		return ApplicationUtil.class.getResourceAsStream(path.startsWith("/") ? path : "/" + path);
	}

	/**
	 * An image of a class-path resource on the current display, or null if there is none.
	 */
	public static Image createImage(String path) {
		try (InputStream in = getBundleRessourceAsStream(path)) {
			return in == null ? null : new Image(Display.getCurrent(), in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
