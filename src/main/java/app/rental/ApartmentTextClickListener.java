/*
 * Opens the URL fixed at construction through the activity's openUrl; both switch branches do the
 * same, so the action code does not change the result.
 */
package app.rental;

import android.view.View;

import ru.na.apartments.ApartmentActivity;

public final class ApartmentTextClickListener implements View.OnClickListener
{

	public final int action;
	public final ApartmentActivity activity;
	public final String url;
	
	public ApartmentTextClickListener(ApartmentActivity activity, String url, int action)
	{
		this.action = action;
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void onClick(View view)
	{
		switch(action){
	    case 0:
	    	activity.openUrl(url);
	    	break;
	    default:
	    	activity.openUrl(url);
	    	break;
	    }
	}

	
}
