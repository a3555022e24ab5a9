/*
 * Shows a short toast from a resource id or a string. API 25 uses SafeToast and every other level
 * uses the platform Toast; an Error requests garbage collection, and every other throwable is
 * dropped.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class ToastUtils	
{
	public static void showToast(Context context, int resourceId)
	{
		try
		{
			try
			{
				// On API 25 the platform Toast is never tried, even after a failure.
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
				{
				    SafeToast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
                	return;
				}
			}
			catch (Error err)
			{
				// An Error here ends the call without falling back to the platform Toast.
				System.gc();
				return;
			}
			
			try
			{
				Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();			
			}
			catch (Error err)
			{
				System.gc();			
			}
		}
		catch (Throwable th) {}
	}
	
	public static void showToast(Context context, String resourceStr)
	{
		try
		{
			try
			{
				if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
				{
				    SafeToast.makeText(context, resourceStr, Toast.LENGTH_SHORT).show();
                	return;
				}
			}
			catch (Error err)
			{
				System.gc();
				return;
			}
			
			try
			{
				Toast.makeText(context, resourceStr, Toast.LENGTH_SHORT).show();			
			}
			catch (Error err)
			{
				System.gc();			
			}			
		}
		catch (Throwable th) {}
	}
}
