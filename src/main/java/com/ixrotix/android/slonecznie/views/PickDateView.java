package com.ixrotix.android.slonecznie.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.app.IApplication;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.model.CalendarModel;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.model.vo.DateVO;
import com.ixrotix.android.slonecznie.vo.CalendarDayVO;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Screen for picking either the trip start date or the trip end date; the intent extra
 * KEY_DATE_TYPE chooses which one, and picking a day writes it to the shared model and closes the
 * screen.
 */
public class PickDateView extends Activity implements View.OnClickListener{
	
	private static final String CLASS_NAME = "(Slonecznie)PickDateView"; 
	public static final String KEY_DATE_TYPE = "com.ixrotix.android.slonecznie.views.pick_date_view.key_date_type";
	public static final int DISPLAY_DATE_TO = 0;
	public static final int DISPLAY_DATE_FROM = 1;
	private int m_nDisplayDateType;
	private CalendarModel calendarModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		if( DebugStatus.DEBUG ) Log.i( CLASS_NAME , "#onCreate() called" );
		
		super.onCreate(savedInstanceState);
		IApplication app = (IApplication) getApplication();
		IModel model = app.getModel();
		// When the model must reload settings, control goes back to Main and this screen ends
		// before any layout is set, so calendarModel stays null for the rest of the lifecycle.
		if( model.needReloadSettings() )
		{
			Intent intent = new Intent( this, Main.class);
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
			intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP );
			startActivity( intent );
			finish();
			return;
		}
		
		setContentView(R.layout.date_selector_view);
		
		// A missing or unknown extra falls back to the start-date mode, as does the default branch
		// of the switch below.
		m_nDisplayDateType = getIntent().getIntExtra( KEY_DATE_TYPE, DISPLAY_DATE_FROM );
		
		calendarModel = new CalendarModel();
		
		updateViewFromModel();
		
	}

	
	/**
	 * Works out which day starts selected and the earliest day that can be picked (the lock date),
	 * then hands both to the calendar model.
	 */
	private void updateViewFromModel() {
		
		if( DebugStatus.DEBUG ) Log.i( CLASS_NAME , "#updateViewFromModel() called" );
		
		IApplication app = (IApplication) getApplication();
		IModel model = app.getModel();
		
		DateVO selectedDateVO = null;
		DateVO lockedDateVO = null;
		
		
		switch( m_nDisplayDateType )
		{
			case DISPLAY_DATE_TO:
			{
				// parse selected date:
				selectedDateVO = model.getToDate();
				// With no end date stored yet, the end date starts at the start date plus the
				// minimum trip length, or at today plus both offsets when there is no start date
				// either.
				if( selectedDateVO == null )
				{
					// selected date was null:
					
					// look for start date:
					DateVO startDate = model.getFromDate();
					if( startDate != null )
					{
						// start date not null:
						selectedDateVO = new DateVO( startDate.getTime() + model.getFromStartTripOffset() );
					}
					else
					{
						// startDate was null:
						
						// associate selected date with today:
						selectedDateVO = new DateVO( 
													calendarModel.getToday()
													+
													model.getFromTodayOffset()
													+
													model.getFromStartTripOffset()
						);
						
					}
				}
				
				// parse locked date:
				DateVO startDate = model.getFromDate();
				// The end date can never come before the start date plus the minimum trip length,
				// so that sum is the lock date.
				if( startDate != null )
				{
					// start date not null:
					lockedDateVO = new DateVO( 
										startDate.getTime() + 
										model.getFromStartTripOffset()
										);
				}
				else
				{
					// startDate was null:
					
					// associate locked date with today:
					lockedDateVO = new DateVO( 
							calendarModel.getToday()
							+
							model.getFromTodayOffset()
							+
							model.getFromStartTripOffset()
							);
				}
				
				break;
			}
			
			
			default:
			case DISPLAY_DATE_FROM:
			{
				// parse selected date:
				selectedDateVO = model.getFromDate();
				// In start-date mode both the default selection and the lock date are today
				// shifted by getFromTodayOffset, so days before that cannot be chosen as a start.
				if( selectedDateVO == null )
				{
					// selected date was null:
					// associate selected date with today:
					selectedDateVO = new DateVO( 
												calendarModel.getToday()
												+ 
												model.getFromTodayOffset()
					);
				}
				
				// parse locked date:
				lockedDateVO = new DateVO( 
											calendarModel.getToday()
											+ 
											model.getFromTodayOffset()
				);

				break;
			}
			
		}
		
		// Both dates are always set by the switch, since the default label shares the start-date
		// branch.
		calendarModel.setCurrentDate( selectedDateVO.getDate() );
		calendarModel.setLockDate( lockedDateVO.getDate() );
		
		updateCalendarView();
		
	}
	
	
	private void updateCalendarView()
	{
		
		// now - prepare navigation buttons:
		Button prev = (Button)findViewById( R.id.prevMonth );
		Button next = (Button)findViewById( R.id.nextMonth );
		
		String[] monthNames = new String[12];
		monthNames[0] = getResources().getString( R.string.january );
		monthNames[1] = getResources().getString( R.string.february );
		monthNames[2] = getResources().getString( R.string.march );
		monthNames[3] = getResources().getString( R.string.april );
		monthNames[4] = getResources().getString( R.string.may );
		monthNames[5] = getResources().getString( R.string.june );
		monthNames[6] = getResources().getString( R.string.july );
		monthNames[7] = getResources().getString( R.string.august );
		monthNames[8] = getResources().getString( R.string.september );
		monthNames[9] = getResources().getString( R.string.october );
		monthNames[10] = getResources().getString( R.string.november );
		monthNames[11] = getResources().getString( R.string.december );
		
		int selectedMonth = calendarModel.getCurrentDate().get( Calendar.MONTH );
		int selectedYear = calendarModel.getCurrentDate().get( Calendar.YEAR );
		
		int todaysMonth = calendarModel.getTodayCalendar().get( Calendar.MONTH );
		int todaysYear = calendarModel.getTodayCalendar().get( Calendar.YEAR );
		
		// The previous-month button is shown only for a month after the current month, so paging
		// never goes earlier than the current month.
		if( ( ( selectedMonth > todaysMonth ) && ( selectedYear == todaysYear ) ) || ( selectedYear > todaysYear ) )
		{
			// selected month is after today's month:
			// set visible previous month button:
			prev.setVisibility( View.VISIBLE );
			prev.setOnClickListener( this );
		}
		
		else
		{
			// set invisible previous month button:
			prev.setVisibility( View.INVISIBLE );
		}
		
		// next month button is always visible:
		next.setOnClickListener( this );
		
		
		TextView calendarLabel = (TextView) findViewById( R.id.monthTitle );

		calendarLabel.setText( monthNames[selectedMonth] + " " + selectedYear );
		
		// now - parse days data:
		
		ArrayList<CalendarDayVO> dataprovider = calendarModel.getCalendarDays();
		
		CalendarDayVO data = null;
		
		// parse weeks:
		int index = 0;
		Button dayBtn = null;
		// The grid is 6 weeks by 7 days; entries past 42 are ignored, and cells past the end of a
		// shorter list keep whatever they showed before.
		for( int row=0 ; row<6 ; row++ )
		{
			// parse weekdays:
			for( int column=0 ; column<7 ; column++ )
			{
				if( dataprovider.size() > index )
				{
					// get calendar day data:
					data = dataprovider.get( index );
					index++;
					
					// now - get specific button:
					dayBtn = getCalendarButton( column, row );
					
					// if button ok - proceed further:
					if( dayBtn != null )
					{
						prepareDayButton( dayBtn, data );
					}
				}
			}
		}
		
		
		
	}
	

	private void prepareDayButton( Button dayBtn, CalendarDayVO data )
	{
		
		// set text label:
		dayBtn.setText( data.getDate() );
		
		// set proper state of the button:
		boolean notSelectable = false;
		
		// A day is blocked when the model marks it unavailable or it has no date value; blocked
		// days are dimmed to half alpha (128 of 255) and get no listener.
		if( data.notAvailable() == true) {
			notSelectable = true;
		}
		
		if( data.getDateInt() == 0) {
			notSelectable = true;
		}

		// A day label of "0" marks a filler cell outside the month, which is hidden; the label
		// must parse as an integer or this throws.
		if( Integer.parseInt( data.getDate() ) == 0 )
		{
			dayBtn.setVisibility( View.INVISIBLE );
		}
		else
		{
			dayBtn.setVisibility( View.VISIBLE );
		}
		
		dayBtn.setEnabled( !notSelectable );
		dayBtn.setFocusable( !notSelectable );
		dayBtn.getBackground().setAlpha( notSelectable ? 128 : 255 );
		
		// Tag and listener are cleared first because buttons are reused across months, and a day
		// that was selectable before may not be now.
		dayBtn.setTag( null );
		dayBtn.setOnClickListener( null );
		
		if( notSelectable == true )
			return;
		
		// set data as tag, to distinguishe later on which button was pressed:
		dayBtn.setTag( data.getDateInt() );

		dayBtn.setOnClickListener( this );
	}
	
	
	/**
	 * Buttons are found by resource name: column 0 and row 0 map to "week01" and "day01", so ids
	 * only work for up to 9 rows and 9 columns.
	 */
	private Button getCalendarButton( int weekday , int weekNo )
	{
		String weekStr = "week0" + ( weekNo + 1 );
		String dayStr = "day0" + ( weekday + 1 );
		
		Button dayBtn = null;
		
		View weekView = findViewById( getResources().getIdentifier( weekStr, "id", getPackageName() ) );
		if( weekView != null )
		{
			dayBtn = (Button)weekView.findViewById( getResources().getIdentifier( dayStr, "id", getPackageName() ) );
		}
		
		return dayBtn;
	}
	

	
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		
		
		if( DebugStatus.DEBUG ) Log.i( CLASS_NAME , "#onBackPressed() called" );
		
		
	}

	
	
	@Override
	protected void onDestroy() {
		
		// calendar model is not created when onCreate redirected to the main view
		if( calendarModel != null )
		{
			calendarModel.destroy();
			calendarModel = null;
		}
		
		super.onDestroy();
		
		
		if( DebugStatus.DEBUG ) Log.i( CLASS_NAME , "#onDestroy() called" );
		
	}
	
	
	@Override
	public void onClick(View v) {
		
		// Any click that is neither month button is a day button, whose tag holds the day of month
		// set in prepareDayButton.
		switch( v.getId() )
		{
			
			case R.id.nextMonth:
			{
				
				calendarModel.nextMonth();
				updateCalendarView();
				
				break;
			}
			
			
			case R.id.prevMonth:
			{
				
				calendarModel.prevMonth();
				updateCalendarView();
				
				break;
			}
			
			
			default:
			{
				
				IApplication app = (IApplication) getApplication();
				IModel model = app.getModel();

				
				switch( m_nDisplayDateType )
				{
					case DISPLAY_DATE_TO:
					{
						// current month with the day of month taken from the pressed button:
						Calendar date = calendarModel.getCurrentDate();
						date.set( Calendar.DAY_OF_MONTH, (Integer)v.getTag() );
						// reset to date:
						model.setToDate( date.getTimeInMillis() );
						
						break;
					}
					
					
					case DISPLAY_DATE_FROM:
					default:
					{
						
						// current month with the day of month taken from the pressed button:
						Calendar date = calendarModel.getCurrentDate();
						date.set( Calendar.DAY_OF_MONTH, (Integer)v.getTag() );
						// reset from date:
						model.setFromDate( date.getTimeInMillis() );
						
						// now - check if to date needs to be modified: 
						if( model.getToDate() != null )
						{
							// to date is not null:
							long timeMillis = model.getToDate().getTime() - model.getFromDate().getTime();
							// After a new start date, an end date that is closer to it than the
							// minimum trip length, or before it, is moved to the start date plus
							// that length, for example a 2 day gap with a 7 day minimum becomes 7 days.
							if( timeMillis < model.getFromStartTripOffset() )
							{
								model.setToDate( model.getFromDate().getTime() + model.getFromStartTripOffset() );
							}
						}
						
						break;
					}
					
				}
				
				
				// finish this view
				finish();
				
				break;
				
			}
			
		
		}

		
	}

	
}
