/*
 * Asks a window to draw its own system bar backgrounds on API 21 and later; a null window or an
 * older API does nothing, and any failure is ignored.
 */
package unnamed;

import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

public class WindowUtils
{
	public static void setDrawsSystemBarBackgrounds(Window window)
	{
		if(window != null)
		{
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				try
				{
					window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				}
				catch (Throwable th) {} 
			}
		}
	}
}
