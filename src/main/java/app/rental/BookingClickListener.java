/*
 * Handles the booking form's buttons by action code. 0 closes the screen, and 1 and 2 open the
 * date picker for check-in or check-out. Any other code checks the form and sends it on a new
 * background thread.
 */
package app.rental;

import android.view.View;
import android.widget.Toast;

import ru.na.apartments.BookingActivity;
import ru.na.apartments.R;

public final class BookingClickListener implements View.OnClickListener
{

	public final int action;
	public final BookingActivity activity;
	
	public BookingClickListener(BookingActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
	    switch(action){
	    	case 0:
	    		activity.finish();
	            break;
	    	case 1:
	    		activity.showDatePicker(true);
	            break;
	    	case 2:
	    		activity.showDatePicker(false);
	            break;
	    	default:	    		
	    		String name = activity.nameInput.getText().toString().trim();
	    		String mobile = activity.phoneInput.getText().toString().trim();
	    		
	    		// Only digits are counted, so "+7 (900) 123-45-67" has 11 and passes; an empty
	    		// name or fewer than ten digits shows the fill-form message and sends nothing.
	    		if (name.isEmpty() || mobile.replaceAll("\\D", "").length() < 10) {
	    			Toast.makeText(activity, R.string.form_fill, Toast.LENGTH_SHORT).show();
	    			return;
	    		} else {
	    			
	    			// The send button is disabled before the thread starts so a second tap cannot
	    			// launch a second send while the first is running.
	    			activity.findViewById(R.id.btnSend).setEnabled(false);
	    			new Thread(new BookingSender(activity, name, mobile, 1)).start();
	    			break;
	    		}
	    }
	}

	
}
