/*
 * Runs the app's main search screen. It shows one button per search criterion, labelled from the
 * model that the application holds. Each button opens a picker screen, and the model reports
 * changes back through updateData, which relabels the buttons and may start an offer-count query.
 * When the model asks for a settings reload, onCreate starts a SettingsTask and shows a progress
 * dialog. onTaskComplete then hands the fetched document to the service and sets a flag, so that
 * saved preferences are read once the config notice arrives. The activity observes the model only
 * between onResume and onPause, and writes preferences on pause and on menu clear.
 */
package com.ixrotix.android.slonecznie.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixrotix.android.slonecznie.R;
import com.ixrotix.android.slonecznie.app.IApplication;
import com.ixrotix.android.slonecznie.app.SlonecznieApp;
import com.ixrotix.android.slonecznie.debug.DebugStatus;
import com.ixrotix.android.slonecznie.interfaces.AsyncTaskCompleteListener;
import com.ixrotix.android.slonecznie.interfaces.IPreferenceSerializable;
import com.ixrotix.android.slonecznie.model.IModel;
import com.ixrotix.android.slonecznie.model.IModelObserver;
import com.ixrotix.android.slonecznie.model.ModelDataType;
import com.ixrotix.android.slonecznie.model.vo.DestinationVO;
import com.ixrotix.android.slonecznie.service.ServiceQueryType;
import com.ixrotix.android.slonecznie.tasks.SettingsTask;

import org.w3c.dom.Document;

public class Main extends Activity
                   implements View.OnClickListener, IModelObserver, AsyncTaskCompleteListener<Document> {

    private static final String CLASS_NAME = "(Slonecznie)Main";
    
    /**
     * Dialog ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
     * adjusts it before each showing.
     */
    private static final int CONNECTION_ERROR_DLG = 0;
    private static final int LOADING_SETTINGS_DLG = 1;
    
    /**
     * Kept so onDestroy can cancel a settings load that is still running.
     */
    private SettingsTask m_oTask;
    /**
     * Set in onCreateDialog so that onTaskComplete and onDestroy can dismiss the same progress
     * dialog.
     */
    private ProgressDialog m_oLoadingProgress;
    /**
     * Set in onTaskComplete when a settings document arrives and cleared in updateData once
     * preferences have been read, so the read happens once per reload.
     */
    private boolean m_bSettingsReloaded = false;
    
    // user buttons
    private View destinationBtnView;
    private View dateFromBtnView;
    private View dateToBtnView;
    private View durationBtnView;
    private View categoryBtnView;
    
    private View foodBtnView;
    private View adultsBtnView;
    private View childrenBtnView;
    private View departureBtnView;
    private View searchBtnView;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        if (DebugStatus.DEBUG) Log.i(CLASS_NAME, "#onCreate() called");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        IApplication app = (IApplication)getApplication();
        IModel model = app.getModel();
        
        // Set up click listeners for buttons
        View v[] = {
                destinationBtnView = findViewById(R.id.destination_button),
                dateFromBtnView = findViewById(R.id.date_from_button),
                dateToBtnView = findViewById(R.id.date_to_button),
                durationBtnView = findViewById(R.id.duration_in_days_button),
                categoryBtnView = findViewById(R.id.category_button),
                
                foodBtnView = findViewById(R.id.food_button),
                adultsBtnView = findViewById(R.id.adults_button),
                childrenBtnView = findViewById(R.id.children_button),
                departureBtnView = findViewById(R.id.departure_from_button),
                searchBtnView = findViewById(R.id.search_button)
        };
        
        // The layout must contain all ten ids, because each view in the array is dereferenced
        // here.
        for (int i = 0; i < v.length; i++) {
            v[i].setOnClickListener(this);
        }
        
        // A new task starts only when the model requests a reload and there is no task, or the
        // previous one has finished. An AsyncTask instance can execute only once, so a finished
        // task is replaced rather than reused.
        if (model.needReloadSettings() && (
                m_oTask == null || m_oTask != null && m_oTask.getStatus().equals(AsyncTask.Status.FINISHED))) {
            
            // load settings
            m_oTask = new SettingsTask(this);
            // This activity is passed to the task as its completion listener, so the fetched
            // document comes back through onTaskComplete.
            m_oTask.execute(app.getService().getSettingsURL());
            
            // showDialog creates the progress dialog on its first call through onCreateDialog, and
            // onPrepareDialog sets its message.
            showDialog(LOADING_SETTINGS_DLG);
        }
        else {
            // call model to read data from preference
            IPreferenceSerializable modelPref = (IPreferenceSerializable)model;
            // The model must implement IPreferenceSerializable or the cast throws; the null check
            // covers only a null model.
            if (modelPref != null) modelPref.readSettings(getApplicationContext());            
            // In this branch the labels are filled at once; in the reload branch they are filled
            // later, when model notices reach updateData.
            updateViewFromModel();
        }
    }

    /**
     * Update view from current model state
     */
    protected void updateViewFromModel(String dataType) {
        // A group-count notice changes only the count, so only the search button is redrawn; any
        // other notice repaints every label.
        if (DebugStatus.DEBUG) Log.i(CLASS_NAME, "updateViewFromModel(String dataType = " + dataType + ")");
        if (dataType == ServiceQueryType.GROUPS_COUNT) {
            updateSearchCounts();
        } else {
            updateViewFromModel();
        }
    }
    
    protected void updateViewFromModel() {
        IApplication app = (IApplication)getApplication();
        IModel model = app.getModel();
    
        // Update buttons
        Button b = (Button)destinationBtnView;
        DestinationVO dest = model.getCurrentDestinationData();
        // A region destination is labelled with its country and title joined by " - "; anything
        // else uses the model's own selected string.
        if (dest != null && dest.isRegion()) {
        	b.setText(dest.getCountry() + " - " + dest.getTitle());
        } else {
        	b.setText(model.getSelectedString(ModelDataType.DESTINATION));
        }
    
        b = (Button)dateFromBtnView;
        b.setText(model.getSelectedString(ModelDataType.DATE_FROM));
        b = (Button)dateToBtnView;
        b.setText(model.getSelectedString(ModelDataType.DATE_TO));
        b = (Button)durationBtnView;
        b.setText(model.getSelectedString(ModelDataType.DAY));
        b = (Button)categoryBtnView;
        b.setText(model.getSelectedString(ModelDataType.STANDARD));
        
        b = (Button)foodBtnView;
        b.setText(model.getSelectedString(ModelDataType.SERVICE));
        b = (Button)adultsBtnView;
        b.setText(model.getSelectedString(ModelDataType.ADULT));
        b = (Button)childrenBtnView;
        b.setText(model.getSelectedString(ModelDataType.CHILDREN));
        b = (Button)departureBtnView;
        b.setText(model.getSelectedString(ModelDataType.DEPARTURE));
        
        // Called last so that the search button's state always reflects the labels just set.
        updateSearchCounts();
    }
    
    private void updateSearchCounts() {
        IApplication app = (IApplication)getApplication();
        IModel model = app.getModel();
        
        // update search button
        Button b = (Button)searchBtnView;
        // The button is enabled and focusable only when there is at least one offer and every
        // required field is filled.
        int nCount = model.getOffersCount();
        boolean bAllFilled = model.checkAllRequiredFields();
        b.setEnabled(nCount > 0 && bAllFilled);
        b.setFocusable(nCount > 0 && bAllFilled);
        
        // While a count query runs, the button is disabled and shows the checking text with the
        // last known count. This takes precedence over all other labels, which are tried in the
        // order offers, missing fields, no offers. A negative count with all fields filled matches
        // no branch and leaves the text unchanged.
        boolean bLoading = model.isQueryRunning(ServiceQueryType.GROUPS_COUNT);
        if (bLoading) {
            b.setEnabled(false);
            b.setFocusable(false);
            b.setText(String.format(getResources().getString(R.string.search_button_text_checking), nCount));
            
        } else if (nCount > 0 && bAllFilled) {
            // Worked picks: 1 uses the one-result text, 3 the 2-3-4 text, and 12 or 21 the general
            // text.
            if (nCount == 1) {
                b.setText(String.format(getResources().getString(R.string.search_button_text_1_result), nCount));
            }
            else if (nCount > 1 && nCount < 5) {
                b.setText(String.format(getResources().getString(R.string.search_button_text_2_3_4_offers), nCount));
            }
            else if (nCount >= 5 && nCount < 22) {
                b.setText(String.format(getResources().getString(R.string.search_button_text), nCount));
            }
            else {
                // plural form depends on the last digit, except for the teens (112 ofert)
                int nVal = nCount % 10;
                // For counts from 22 up: 23 gives last digit 3 and tens digit 2, so the 2-3-4
                // text; 112 gives last digit 2 but tens digit 1, so the general text; 25 gives
                // last digit 5, so the general text.
                if (nVal > 1 && nVal < 5 && nCount % 100 / 10 != 1) {
                    b.setText(String.format(getResources().getString(R.string.search_button_text_2_3_4_offers), nCount));
                }
                else {
                    b.setText(String.format(getResources().getString(R.string.search_button_text), nCount));
                }
            }
        }
        else if (!bAllFilled) {
            b.setText(getResources().getString(R.string.search_button_text_no_required_fields));
        }
        else if (nCount == 0) {
            b.setText(getResources().getString(R.string.search_button_text_no_offers));
        }
    }
    
    @Override
    protected void onDestroy() {
        if (DebugStatus.DEBUG) Log.i(CLASS_NAME, "#onDestroy() called");
        IApplication app = (IApplication)getApplication();
        IModel model = app.getModel();
        // Detached so the model stops notifying an activity that is being destroyed.
        model.removeObserver(this);
        
        if (m_oTask != null) {
            // Cancelling with interrupt allowed means AsyncTask will not deliver onPostExecute, so
            // onTaskComplete does not run for a destroyed activity.
            m_oTask.cancel(true);
            m_oTask = null;
        }
        
        if (m_oLoadingProgress != null) {
            // Dismissing a dialog that is still showing avoids a leaked-window error when the
            // activity goes away.
            if (m_oLoadingProgress.isShowing()) m_oLoadingProgress.dismiss();
            m_oLoadingProgress = null;
        }
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        if (DebugStatus.DEBUG) Log.i(CLASS_NAME, "#onPause() called");
        IApplication app = (IApplication)getApplication();
        IModel model = app.getModel();
        
        // While paused the screen takes no model notices; onResume registers it again and redraws
        // to catch up.
        model.removeObserver(this);
        
        // call model to write data to preference
        IPreferenceSerializable modelPref = (IPreferenceSerializable)model;
        // Selections are persisted each time the screen leaves the foreground, so a later onCreate
        // can read them back.
        if (modelPref != null) modelPref.writeSettings(getApplicationContext());
        
        super.onPause();
    }
    
    @Override
    protected void onRestart() {
        if (DebugStatus.DEBUG) Log.i(CLASS_NAME, "#onRestart() called");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        if (DebugStatus.DEBUG) Log.i(CLASS_NAME, "#onResume() called");
        super.onResume();
        IApplication app = (IApplication)getApplication();
        IModel model = app.getModel();
        
        // Removing before registering means a registration made earlier, for example in
        // onTaskComplete, is replaced rather than added a second time.
        model.removeObserver(this);
        model.registerObserver(this);
        
        // The count query is started before the labels are drawn, so the search button can already
        // show its checking state.
        refreshCount();
        updateViewFromModel();
    }

    @Override
    protected void onStart() {
        if (DebugStatus.DEBUG) Log.i(CLASS_NAME, "#onStart() called");
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (DebugStatus.DEBUG) Log.i(CLASS_NAME, "#onStop() called");
        super.onStop();
    }

    /**
     * Each criterion button opens a picker. The six list-type criteria share StandardListView and
     * differ only in the ModelDataType extra, while the two date buttons share PickDateView.
     */
    public void onClick(View v) {

        SlonecznieApp app = (SlonecznieApp)getApplication();
        IModel model = app.getModel();

        switch (v.getId()) {
            case R.id.destination_button:
                if (DebugStatus.DEBUG) Log.d(CLASS_NAME, "CLICKED ON: destination " + v.getId());
                DestinationVO dest = model.getCurrentDestinationData();
                {
                    final Intent intent = new Intent(this, DestinationsView.class);
                    boolean bDisplayRegion = false;
                    // The selected country is passed only for a specific region, not for the "any
                    // region" choice, so the picker can open at that country's regions.
                    if (dest != null && dest.isRegion() && !dest.isAnyRegion()) {
                        bDisplayRegion = true;
                        intent.putExtra(DestinationsView.KEY_SELECTED_COUNTRY, dest.getCountry());
                    }
                    // The display flag is always sent, region or country, so the destination view never
                    // relies on a missing extra.
                    intent.putExtra(DestinationsView.KEY_DISPLAY_REGION, (bDisplayRegion ? DestinationsView.DISPLAY_REGION : DestinationsView.DISPLAY_COUNTRY));
                    startActivity(intent);
                }
                break;
                
            case R.id.date_from_button:
                if (DebugStatus.DEBUG) Log.d(CLASS_NAME, "CLICKED ON: date from " + v.getId());
                {
                    final Intent intent = new Intent(this, PickDateView.class);
                    // DISPLAY_DATE_FROM opens the picker for the start date.
                    intent.putExtra(PickDateView.KEY_DATE_TYPE, PickDateView.DISPLAY_DATE_FROM);
                    startActivity(intent);
                }
                break;
                
            case R.id.date_to_button:
                if (DebugStatus.DEBUG) Log.d(CLASS_NAME, "CLICKED ON: date to " + v.getId());
                {
                    final Intent intent = new Intent(this, PickDateView.class);
                    // DISPLAY_DATE_TO opens the picker for the end date.
                    intent.putExtra(PickDateView.KEY_DATE_TYPE, PickDateView.DISPLAY_DATE_TO);
                    startActivity(intent);
                }
                break;
                
            case R.id.duration_in_days_button:
                {
                    final Intent intent = new Intent(this, StandardListView.class);
                    intent.putExtra(StandardListView.KEY_DATA_TYPE, ModelDataType.DAY);
                    startActivity(intent);
                }
                break;
                
            case R.id.category_button:
                {
                    final Intent intent = new Intent(this, StandardListView.class);
                    intent.putExtra(StandardListView.KEY_DATA_TYPE, ModelDataType.STANDARD);
                    startActivity(intent);
                }
                break;
                
            case R.id.food_button:
                {
                    final Intent intent = new Intent(this, StandardListView.class);
                    intent.putExtra(StandardListView.KEY_DATA_TYPE, ModelDataType.SERVICE);
                    startActivity(intent);
                }
                break;
                
            case R.id.adults_button:
                {
                    final Intent intent = new Intent(this, StandardListView.class);
                    intent.putExtra(StandardListView.KEY_DATA_TYPE, ModelDataType.ADULT);
                    startActivity(intent);
                }
                break;
                
            case R.id.children_button:
                {
                    final Intent intent = new Intent(this, StandardListView.class);
                    intent.putExtra(StandardListView.KEY_DATA_TYPE, ModelDataType.CHILDREN);
                    startActivity(intent);
                }
                break;
                
            case R.id.departure_from_button:
                {
                    final Intent intent = new Intent(this, StandardListView.class);
                    intent.putExtra(StandardListView.KEY_DATA_TYPE, ModelDataType.DEPARTURE);
                    startActivity(intent);
                }
                break;
                
            case R.id.search_button:
                if (DebugStatus.DEBUG) Log.d(CLASS_NAME, "CLICKED ON: SEARCH " + v.getId());
                
                Intent intent = null;
                // A new search runs when the criteria changed since the last one, or when the
                // count promises offers but the stored list exists and is empty. Otherwise the
                // stored results are shown directly, and this includes the case of a null list
                // with unchanged criteria.
                if (model.searchResultsChanged() ||
                        model.getOffersCount() > 0 && (
                                model.getSearchResultsList() != null &&
                                model.getSearchResultsList().size() == 0)) {
                    
                    intent = new Intent(this, LoadingView.class);
                    // LoadingView is told which query type is running; the query itself is started
                    // on the next line, before the activity launches.
                    intent.putExtra(LoadingView.KEY_SEARCH_TYPE, ServiceQueryType.GROUPS);
                    model.runServiceQuery(ServiceQueryType.GROUPS);
                }
                else {
                    intent = new Intent(this, SearchResultsView.class);
                }
                startActivity(intent);
            break;

            default:
                if (DebugStatus.DEBUG) Log.d(CLASS_NAME, "CLICKED ON: " + v.getId());
                break;
        }

    }

    /**
     * Observer callback from the model, called with the type of data that changed.
     */
    public void updateData(String dataType) {
        if (DebugStatus.DEBUG) Log.i(CLASS_NAME, "updateData(String dataType = " + dataType + ")");
        
        // Preferences are read here, after the reloaded settings have reached the model, rather
        // than in onCreate: on the config notice, which comes after the model has set its
        // defaults. The flag makes this happen only once per reload.
        if (m_bSettingsReloaded && dataType == ServiceQueryType.CONFIG_XML) {
            IApplication app = (IApplication)getApplication();
            IModel model = app.getModel();
            
            // now read settings from preference
            IPreferenceSerializable modelPref = (IPreferenceSerializable)model;
            if (modelPref != null) modelPref.readSettings(getApplicationContext());
            
            m_bSettingsReloaded = false;
        }
        
        // The count is refreshed for any notice except an empty, null, "welcome" or group-count
        // one. Skipping group-count keeps the count query from starting again on its own result.
        if (dataType != "" && dataType != null &&
            dataType != "welcome" &&
            dataType != ServiceQueryType.GROUPS_COUNT) {
            refreshCount();
        }
        // Passing dataType lets a group-count notice redraw only the search button.
        updateViewFromModel(dataType);
    }
    
    protected void refreshCount() {
        IApplication app = (IApplication)getApplication();
        IModel model = app.getModel();
        
        if (DebugStatus.DEBUG) Log.v(CLASS_NAME, "refreshCount()");
        if (DebugStatus.DEBUG) Log.v(CLASS_NAME, "-- model.checkAllRequiredFields()=" + model.checkAllRequiredFields());
        if (DebugStatus.DEBUG) Log.v(CLASS_NAME, "-- model.searchResultsChanged()=" + model.searchResultsChanged());
        
        // A count query runs only when every required field is filled and the criteria changed;
        // otherwise the previous count stays.
        if (model.checkAllRequiredFields() && model.searchResultsChanged()) {
            model.runServiceQuery(ServiceQueryType.GROUPS_COUNT);
        }
    }

    // menus :
    // we define all our menus here
    // the menu receiver is the onOptionsItemSelected handler of this activity
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        createMenu(menu);
        return true;
    }
    
    @Override
    protected Dialog onCreateDialog(int nDlgID) {
        
        Dialog oDialog = null;
        switch (nDlgID) {
            // Shown when the settings load returns nothing.
            case CONNECTION_ERROR_DLG:
                LayoutInflater factory = LayoutInflater.from(this);
                final View confirmEntryView = factory.inflate(R.layout.connection_error_layout, null);
                
                AlertDialog.Builder oAlertDialog = new AlertDialog.Builder(this);
                oAlertDialog.setTitle(R.string.connection_error_dlg_title)
                            .setView(confirmEntryView)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.connection_error_dlg_btn_label, new DialogInterface.OnClickListener() {
    
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming closes the main screen, since it cannot work
                                    // without settings.
                                    finish();
                                }
                            });
                
                oDialog = oAlertDialog.create();
            break;
            
            case LOADING_SETTINGS_DLG:
                // Indeterminate because the settings task reports no progress; the field keeps the
                // reference for later dismissal.
                m_oLoadingProgress = new ProgressDialog(this);
                m_oLoadingProgress.setIndeterminate(true);
                oDialog = m_oLoadingProgress;
            break;
            
            default:
            break;
        }
        
        return oDialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        
        switch (id) {
            case CONNECTION_ERROR_DLG:
                AlertDialog alertDialog = (AlertDialog)dialog;
                
                // The message view lives inside the inflated custom layout, so it is looked up
                // there and set only if found.
                TextView textView = (TextView)(alertDialog.findViewById(R.id.tv_dlgMessage));
                if (textView != null) textView.setText(R.string.connection_error_msg);
            break;
            
            case LOADING_SETTINGS_DLG:
                ProgressDialog progressDialog = (ProgressDialog)dialog;
                if (progressDialog != null) {
                    progressDialog.setMessage("Wczytuję ustawienia.");
                }
            break;
            
            default:
            break;
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return menuSelectedHandler(item);
    }
    
    private void createMenu(Menu menu) {
        if (menu == null) return;
        
        // Arguments are group, item id, order and title. The ids 0, 1 and 2 must match the cases
        // in menuSelectedHandler; order 0 puts clear first even though its id is 2.
        MenuItem clear = menu.add(0, 2, 0, R.string.menu_clear_label);
        MenuItem contact = menu.add(0, 0, 1, R.string.menu_contact_label);
        MenuItem about = menu.add(0, 1, 2, R.string.menu_about_label);
        
        // Keyboard shortcuts a, b and c follow the display order clear, contact, about.
        clear.setAlphabeticShortcut('a');
        clear.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        
        contact.setAlphabeticShortcut('b');
        contact.setIcon(android.R.drawable.ic_menu_info_details);
        
        about.setAlphabeticShortcut('c');
        about.setIcon(android.R.drawable.ic_menu_help);
    }
    
    private boolean menuSelectedHandler(MenuItem item) {

        boolean result = false;
        
        // Returning true marks the item as handled; unknown ids return false so the default
        // handling can apply.
        switch (item.getItemId()) {
        
        case 0: // contact
            
            if (DebugStatus.DEBUG) Log.i(CLASS_NAME, "CLICKED ON CONTACT");
            result = true;

            Intent i = new Intent(this, ContactView.class);
            startActivity(i);

        break;

        case 1: // about

            if (DebugStatus.DEBUG) Log.i(CLASS_NAME, "CLICKED ON ABOUT");
            result = true;

            Intent a = new Intent(this, AboutView.class);
            startActivity(a);

        break;

        case 2: // clear

            if (DebugStatus.DEBUG) Log.i(CLASS_NAME, "CLICKED on CLEAR");
            result = true;
            
            IApplication app = (IApplication)getApplication();
            IModel model = app.getModel();
            // The order is reset, repaint, then persist, so the saved preferences hold the cleared
            // state and the next onCreate does not restore the old choices.
            model.reset();
            updateViewFromModel();
            
            // call model to write data to preferences
            IPreferenceSerializable modelPref = (IPreferenceSerializable)model;
            if (modelPref != null) modelPref.writeSettings(getApplicationContext());

        break;

        default:
            break;
        }

        return result;
        
    }

    /**
     * Called when the settings task finishes. The progress dialog is closed in both outcomes, and
     * a null document counts as a failed load and shows the connection error dialog.
     */
    public void onTaskComplete(Document result) {
        if (m_oLoadingProgress != null && m_oLoadingProgress.isShowing()) m_oLoadingProgress.dismiss();
        
        if (result != null) {
            IApplication app = (IApplication)getApplication();
            IModel model = app.getModel();
            
            model.removeObserver(this);
            // Registered here because the notices produced by the new settings must reach
            // updateData.
            model.registerObserver(this);
            
            // The flag is set before the document is handed to the service, so a config notice
            // that results from it finds the flag already set.
            m_bSettingsReloaded = true;
            app.getService().setInitData(result);
        }
        else {
            showDialog(CONNECTION_ERROR_DLG);
        }
    }

    public void onTaskComplete(Document result, String type) {
        // The type argument is ignored; both variants take the same path.
        onTaskComplete(result);
    }
}
