/*
 * One click handler serves the apartment detail screen's buttons, and the action code given at
 * construction picks what a click does. It can close the screen, open the apartment's rentalSource
 * link, step the shown calendar month back or forward and redraw it, or, for any other code, start
 * BookingActivity.
 */
package app.rental;

import android.content.Intent;
import android.view.View;

import java.util.Calendar;

import ru.na.apartments.ApartmentActivity;
import ru.na.apartments.BookingActivity;

public final class ApartmentActionListener implements View.OnClickListener
{

	public final int action;
	public final ApartmentActivity activity;
	
	public ApartmentActionListener(ApartmentActivity activity, int action)
	{
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(View view)
	{
	    switch(action){
	    	case 0: //Кнопка закрыть
	    		activity.finish();
	            break;
	    	case 1: //кнопка суточно
	    		activity.openUrl(activity.apartment.rentalSource);
	            break;
	    	case 2: //кнопка предыдущий месяц
				// Calendar.add carries into the year, so one month back from January gives
				// December of the previous year.
				activity.calendar.add(Calendar.MONTH, -1);
				activity.renderCalendar();
	            break;
	    	case 3: //кнопка следующий месяц
				activity.calendar.add(Calendar.MONTH, 1);
				activity.renderCalendar();
	            break;
	    	default: //кнопка перейти к форме бронирования
	    		Intent intent = new Intent(activity, BookingActivity.class);
	            // Forwards the same "json" extra this screen was started with, so the booking
	            // screen gets the apartment as ApartmentItemClickListener serialized it.
	            intent.putExtra("json", activity.getIntent().getStringExtra("json"));
	            activity.startActivity(intent);
	            break;
	    }
	}
}
