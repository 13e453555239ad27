/*
 * Receives a date chosen in a picker for one of two screens. Action 0 casts the screen to
 * BookingActivity and any other action casts it to MainActivity, so the caller must pass a
 * matching screen. Both branches store the day as check-in or check-out and keep check-out
 * strictly after check-in. They then update the matching text view and call checkBusy or
 * applyFilter so the screen reacts to the new dates.
 */
package app.rental;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import ru.na.apartments.BookingActivity;
import ru.na.apartments.MainActivity;
import ru.na.apartments.R;

public final class DatePickListener implements DatePickerDialog.OnDateSetListener
{

	public final int action;
	public final Activity screen;
	public final boolean forCheckIn;
	
	public DatePickListener(Activity activity, boolean forCheckIn, int action)
	{
		this.action = action;
		screen = activity;
		this.forCheckIn = forCheckIn;
	}

	
	@Override
	public final void onDateSet(DatePicker datePicker, int year, int month, int day)
	{

		switch(action){
	    case 0:
	    	BookingActivity bookingActivity = (BookingActivity)screen;
	    	
	    	Calendar calendar = Calendar.getInstance();
	    	// set(year, month, day) keeps the current time of day, so clearTime is needed before
	    	// days can be compared with after().
	    	calendar.set(year, month, day);
	        BookingActivity.clearTime(calendar);
	        DateFormat dateformat = bookingActivity.displayFormat;
	        if (forCheckIn)
	        {
	        	bookingActivity.checkIn = calendar;

	            // Here checkOut must already be set, unlike the main screen where it may be null.
	            if (!bookingActivity.checkOut.after(calendar))
	            {
	            	// A check-out on or before the new check-in moves to the next day, e.g.
	            	// check-in on the 10th with check-out on the 9th or 10th gives check-out on
	            	// the 11th.
	            	bookingActivity.checkOut = (Calendar)bookingActivity.checkIn.clone();
		            BookingActivity.clearTime(bookingActivity.checkIn);
	            	bookingActivity.checkOut.add(Calendar.DAY_OF_MONTH, 1);
	            	BookingActivity.clearTime(bookingActivity.checkOut);
	            	bookingActivity.dateOutView.setText(dateformat.format(bookingActivity.checkOut.getTime()));
	            }
	            bookingActivity.dateInView.setText(dateformat.format(bookingActivity.checkIn.getTime()));
	          
	        } else if (!calendar.after(bookingActivity.checkIn)) {
	        	Toast.makeText(bookingActivity, R.string.date_out_after_in, Toast.LENGTH_SHORT).show();
	            return;
	        } else {
	        	bookingActivity.checkOut = calendar;
	        	bookingActivity.dateOutView.setText(dateformat.format(calendar.getTime()));
	        }
	        bookingActivity.checkBusy();
	    	
	    	break;
	    default:
	    	MainActivity mainActivity = (MainActivity)screen;
	    	final Calendar picked = Calendar.getInstance();
	    	picked.set(year, month, day);
	        // Midnight, so after() against checkIn compares whole days rather than times.
	        picked.set(Calendar.HOUR_OF_DAY, 0);
	        picked.set(Calendar.MINUTE, 0);
	        picked.set(Calendar.SECOND, 0);
	        picked.set(Calendar.MILLISECOND, 0);
	        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
	        if (!forCheckIn)
	        {
	          // On this screen check-out can only be picked once check-in exists.
	          if (mainActivity.checkIn == null)
	          {
	            Toast.makeText(mainActivity, R.string.pick_in_first, Toast.LENGTH_SHORT).show();
	            return;
	          }
	          if (!picked.after(mainActivity.checkIn))
	          {
	            Toast.makeText(mainActivity, R.string.date_out_after_in, Toast.LENGTH_SHORT).show();
	            return;
	          }
	          mainActivity.checkOut = picked;
	          mainActivity.searchOutView.setText(simpledateformat.format(picked.getTime()));
	        } else {
	          mainActivity.checkIn = picked;
	          mainActivity.searchInView.setText(simpledateformat.format(picked.getTime()));
	          // A missing check-out stays null; only an existing one on or before the new check-in
	          // is moved to the day after it.
	          if ((mainActivity.checkOut != null) && (!mainActivity.checkOut.after(mainActivity.checkIn))) {
	            mainActivity.checkOut = ((Calendar)mainActivity.checkIn.clone());
	            mainActivity.checkOut.add(Calendar.DAY_OF_MONTH, 1);
	            mainActivity.searchOutView.setText(simpledateformat.format(mainActivity.checkOut.getTime()));
	          }
	        }
	        // Runs after every accepted pick, including a check-in picked alone.
	        mainActivity.applyFilter();


	      
	    	
	      break;
	    }
		
	  }
	


	
}
