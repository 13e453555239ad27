/*
 * Handles a click on the photo at a fixed index. Action 0 asks the activity to show that photo.
 * Any other action shows its one-based position, e.g. index 2 of 5 photos reads "Фото 3 из 5".
 */
package app.rental;

import android.view.View;
import android.widget.Toast;

import java.util.Locale;

import ru.na.apartments.ApartmentActivity;

public final class PhotoClickListener implements View.OnClickListener
{

	public final int action;
	public final ApartmentActivity activity;
	public final int index;
	
	public PhotoClickListener(ApartmentActivity activity, int index, int action)
	{
		this.action = action;
		this.activity = activity;
		this.index = index;
	}

	@Override
	public final void onClick(View view)
	{
		switch(action){
	    case 0:
	    	activity.showPhoto(index);
	    	break;
	    default:
	    	Toast.makeText(activity, String.format(Locale.getDefault(), "Фото %d из %d",
	        index + 1, activity.apartment.photos.size()), Toast.LENGTH_SHORT).show();
	      break;
	    }
	}

	
}
