/*
 * Edits an anti-theft recipient, either typed by hand or picked from the contacts app. onCreate
 * binds the layout views, wraps the recipient store's items in a DedupList, and wires the button,
 * spinner and text listeners. A picked contact arrives in onActivityResult, which fills the name
 * and phone fields and loads the contact's numbers into myAllPhones. myAllPhones is the shared
 * state: each entry pairs a Boolean selection flag with a phone entry, and the
 * compatibilityConverter overloads translate between it and the plain lists the multi-select
 * spinner uses.
 */
package com.quanorix.emsw.antitheft;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanorix.emsw.R;
import com.quanorix.emsw.antitheft.commands.Recipient;
import com.quanorix.emsw.antitheft.commands.RecipientStore2;
import com.quanorix.emsw.library.Contact;
import com.quanorix.emsw.library.DedupList;
import com.quanorix.emsw.library.ItemCollection;
import com.quanorix.emsw.library.ItemFilter;
import com.quanorix.emsw.library.ItemTapHandler;
import com.quanorix.emsw.library.ListSource;
import com.quanorix.emsw.library.LogConstants;
import com.quanorix.emsw.library.LogHelper;
import com.quanorix.emsw.library.ObjectPair;
import com.quanorix.emsw.library.ValidContactFilter;
import com.quanorix.emsw.library.VisibilityToggler;
import com.quanorix.emsw.library.gui.AutoResizeTextView;
import com.quanorix.emsw.library.gui.OnMultiSelectChangedListener;
import com.quanorix.emsw.library.gui.OnSelectionListener;
import com.quanorix.emsw.library.gui.RightSpinnerMulti;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class RecipientEditorBaseActivity extends Activity {
    public static final String NEW_RECIPIENT = "NEW_RECIPIENT";
    /**
     * Request code compared with the first argument of onActivityResult; results carrying any
     * other request code are ignored.
     */
    final int PICK_CONTACT = 57005;
    /**
     * Entries are ObjectPair(Boolean selected, phone entry) as built by the compatibilityConverter
     * overloads; getRecipientPhone and filterPhones keep only the entries whose flag is true.
     */
    protected List myAllPhones;
    protected ItemTapHandler myGuiSwitcher;
    /**
     * Set to true only after onActivityResult has fully loaded a contact with at least one phone;
     * onCreate and the start of each contact load reset it to false.
     */
    boolean myHasBeenAddedFromContacts;
    AutoResizeTextView myHeader;
    protected ItemFilter mySwitchRule;
    protected LayoutInflater myLayoutInflater;
    protected EditText myInputName;
    protected LinearLayout myPhoneInputLayout;
    protected EditText myInputPhone;
    protected LinearLayout mySelectedPhonesLayout;
    protected RightSpinnerMulti myPhoneSelector;
    protected Contact myContact;
    protected Button myPositiveButton;
    protected Button myNegativeButton;
    protected ListSource myCollHolder;
    protected ItemCollection myCollOperations;
    /**
     * Both listeners are created with this activity at construction time and attached to the phone
     * spinner in onCreate.
     */
    protected final OnSelectionListener myInitListener = new PhoneSelectionInitializer(this);
    protected final OnMultiSelectChangedListener mySelectionChanged = new SelectedPhonesListener(this);

    private void setMenuHeader(int i) {
        AutoResizeTextView resizetextview = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader2);
        if (resizetextview != null) resizetextview.setText(getResources().getString(i));
    }

    /**
     * Each call inflates a fresh row and appends it, so callers that replace the shown rows must
     * call removeAllViews first, as showSelectedPhones and onActivityResult do.
     */
    protected void addTextToSelectedPhonesLayout(String s) {
        TextView textview = (TextView) myLayoutInflater.inflate(R.layout.antitheft_selectedphone_layout, null);
        textview.setText(s);
        mySelectedPhonesLayout.addView(textview);
    }

    /**
     * Drops the selection flags and returns the second element of each pair, e.g.
     * [(true,a),(false,b)] gives [a,b]; null or empty input yields an empty list.
     */
    protected List compatibilityConverter(List list) {
        ArrayList arraylist = new ArrayList();
        if (list != null && !list.isEmpty()) {
            ObjectPair objectpair;
            for (Iterator iterator = list.iterator(); iterator.hasNext(); arraylist.add(objectpair.second))
                objectpair = (ObjectPair) iterator.next();
        }
        return arraylist;
    }

    /**
     * Wraps each entry as (true, entry), marking every number selected. myAllPhones is cleared
     * only for non-empty input, so null or empty input leaves it as it was.
     */
    protected void compatibilityConverter(ArrayList arraylist) {
        if (arraylist != null && !arraylist.isEmpty()) {
            myAllPhones.clear();
            ObjectPair objectpair;
            for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); myAllPhones.add(new ObjectPair(Boolean.valueOf(true), objectpair)))
                objectpair = (ObjectPair) iterator.next();
        }
    }

    /**
     * Same wrapping as the single-argument overload but with the given flag on every entry, e.g.
     * false marks all numbers unselected.
     */
    protected void compatibilityConverter(ArrayList arraylist, boolean flag) {
        if (arraylist != null && !arraylist.isEmpty()) {
            myAllPhones.clear();
            ObjectPair objectpair;
            for (Iterator iterator = arraylist.iterator(); iterator.hasNext(); myAllPhones.add(new ObjectPair(Boolean.valueOf(flag), objectpair)))
                objectpair = (ObjectPair) iterator.next();
        }
    }

    protected void disablePositiveButton() {
        if (myPositiveButton != null) myPositiveButton.setEnabled(false);
    }

    protected void enablePositiveButton() {
        if (myPositiveButton != null) myPositiveButton.setEnabled(true);
    }

    /**
     * Keeps the second element of pairs whose Boolean first is true, e.g.
     * [(true,a),(false,b),(true,c)] gives [a,c]; null or empty input gives an empty list.
     */
    protected List filterPhones(List list) {
        ArrayList arraylist = new ArrayList();
        if (list != null && !list.isEmpty()) {
            ObjectPair objectpair;
            for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                objectpair = (ObjectPair) iterator.next();
                if (((Boolean) objectpair.first).booleanValue()) arraylist.add(objectpair.second);
            }
        }
        return arraylist;
    }

    /**
     * Called when the Back key is pressed; subclasses decide how the screen closes.
     */
    protected abstract void finishActivity(Activity activity);

    /**
     * Prefers the number the loaded contact resolves from the pair's Integer key; with no contact,
     * or a null lookup, it falls back to the pair's second element as text.
     */
    protected CharSequence getPhoneInString(ObjectPair objectpair) {
        String s = null;
        if (myContact != null) s = myContact.getPhone(this, (Integer) objectpair.first);
        if (s == null) s = (String) objectpair.second;
        return s;
    }

    /**
     * Typed input wins: when the phone field is visible the result is one pair of -120 and the
     * trimmed text. Otherwise, with the spinner visible, it collects the entries flagged true; if
     * neither view is shown the list stays empty before the count check.
     */
    protected List getRecipientPhone() {
        ArrayList arraylist = new ArrayList();
        if (myInputPhone.isShown()) {
            arraylist.add(new ObjectPair(new Integer(-120), myInputPhone.getText().toString().trim()));
        } else {
            ObjectPair objectpair;
            if (myPhoneSelector.isShown()) {
                for (Iterator iterator = myAllPhones.iterator(); iterator.hasNext(); ) {
                    objectpair = (ObjectPair) iterator.next();
                    if (((Boolean) objectpair.first).booleanValue()) arraylist.add(objectpair.second);
                }

            }
        }
        // every phone is selected: append the "use all" marker entry
        if (arraylist.size() == myAllPhones.size())
            arraylist.add(new ObjectPair(new Integer(80), ""));
        // Worked case: three phones all flagged give three entries plus the marker, four in total;
        // with nothing loaded and nothing collected, 0 equals 0, so the result is just the marker.
        return arraylist;
    }

    /**
     * Compares counts only, not contents, e.g. three chosen out of three is true.
     */
    protected boolean isUseAllSelected(List list) {
        return list.size() == myAllPhones.size();
    }

    public void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
        if (i == PICK_CONTACT) {
            // -1 is Activity.RESULT_OK; any other result code, such as a cancelled pick, leaves
            // the screen unchanged.
            if (j != -1) ;
            else {
                // Cleared first so it becomes true again only once the whole load below has
                // finished.
                myHasBeenAddedFromContacts = false;
                myContact = Contact.createFrom(this, intent);
                // A contact that could not be created from the intent, or has no phones, gets the
                // error dialog instead and the current inputs are kept.
                if (myContact != null && myContact.getPhones(this).size() > 0) {
                    // Removes the name, phone and rows left from a previous pick before filling in
                    // the new contact; the first number, if any, also goes into the typed phone
                    // field.
                    myInputName.getText().clear();
                    myInputPhone.getText().clear();
                    mySelectedPhonesLayout.removeAllViews();
                    myInputName.setText(myContact.getDisplayName(this));
                    List list = (new Recipient(myContact)).getPhoneNumbers(this, false);
                    if (list.size() > 0) myInputPhone.setText((CharSequence) list.get(0));
                    // Cleared explicitly because compatibilityConverter only clears on non-empty
                    // input.
                    myAllPhones.clear();
                    compatibilityConverter((ArrayList) myContact.getPhonesData(this));
                    // The spinner receives the phone entries without their flags.
                    if (!myAllPhones.isEmpty())
                        myPhoneSelector.setData(compatibilityConverter(myAllPhones));
                    // setVisibility(0) is View.VISIBLE; the rows are shown only when the toggler
                    // reports true for this contact under the ValidContactFilter rule.
                    if (myGuiSwitcher.onItemTapWithSecondary(mySwitchRule, myContact, myPhoneInputLayout, myPhoneSelector))
                        mySelectedPhonesLayout.setVisibility(0);
                    // A freshly picked contact starts with every number selected, shown as the
                    // single "use all" row.
                    addTextToSelectedPhonesLayout(getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers));
                    myPhoneSelector.setAllItemsAsSelected();
                    myHasBeenAddedFromContacts = true;
                } else {
                    showErrorDialog(R.string.Antitheft_ContactRecipientError_Title,
                            R.string.Antitheft_ContactRecipientError_Text);
                }
            }
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // Feature 1 is Window.FEATURE_NO_TITLE; it must be requested before setContentView,
            // which in turn must run before the findViewById calls.
            requestWindowFeature(1);
            setContentView(R.layout.antitheft_addrecipient_layout);
            setMenuHeader(R.string.Antitheft_AddRecipientDialog_Title);
            myContact = null;
            myHasBeenAddedFromContacts = false;
            myLayoutInflater = (LayoutInflater) getSystemService("layout_inflater");
            myInputName = (EditText) findViewById(R.id.editTextInput1);
            myInputPhone = (EditText) findViewById(R.id.editTextInput2);
            myPhoneInputLayout = (LinearLayout) findViewById(R.id.linearLayoutPhoneInput);
            mySelectedPhonesLayout = (LinearLayout) findViewById(R.id.linearLayoutSelectedPhones);
            myPhoneSelector = (RightSpinnerMulti) findViewById(R.id.rightSpinnerSelectPhone);
            myAllPhones = new ArrayList();
            mySwitchRule = new ValidContactFilter(this);
            myGuiSwitcher = new VisibilityToggler();
            myCollHolder = RecipientStore2.getInstance(this);
            myCollOperations = new DedupList(myCollHolder.getItems(), this);
            ImageButton imagebutton = (ImageButton) findViewById(R.id.buttonAddFromContact);
            imagebutton.setOnClickListener(new AddFromContactListener(this));
            myPositiveButton = (Button) findViewById(R.id.buttonPositive);
            myPositiveButton.setOnClickListener(new RecipientEditorPositiveListener(this));
            myNegativeButton = (Button) findViewById(R.id.buttonNegative);
            myNegativeButton.setOnClickListener(new RecipientEditorCancelListener(this));
            // Spinner setup is skipped if the view is absent; cancelling does not clear choices,
            // and the no-selection feature is enabled.
            if (myPhoneSelector != null) {
                myPhoneSelector.setOnMultipleSelectionChanged(mySelectionChanged);
                myPhoneSelector.SetOnInitBeforeStartListener(myInitListener);
                myPhoneSelector.setDoClearOnCancel(false);
                myPhoneSelector.setNoSelectionFeature(true);
            }
            myInputName.addTextChangedListener(new ContactTextWatcher(this));
            myHeader = (AutoResizeTextView) findViewById(R.id.textViewMenuHeader);
            myHeader.setText(getResources().getString(R.string.Antitheft_AddRecipientDialog_Title));
            myHeader.resizeText();
        } catch (Exception exception) {
            LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag,
                    LogConstants.flagPassword, (new StringBuilder()).append("AddRecipientActivity.onCreate().catch+=").append(exception.getMessage()).toString());
            LogHelper.getInstance().logEvent(4, LogConstants.levelErrorFlag,
                    LogConstants.flagPassword, (new StringBuilder()).append("AddRecipientActivity.onCreate().printStackTrace+=").append(LogHelper.FormatStackTrace(exception.getStackTrace())).toString());
            Log.d("EMS_GUI", String.valueOf(exception.getMessage()));
        }
    }

    public boolean onKeyDown(int i, KeyEvent keyevent) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; returning false for every key reports it as not
        // handled.
        if (i == 4) finishActivity(this);
        return false;
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * The only button is the negative one labelled Ok, whose listener is bound to this activity.
     */
    protected void showErrorDialog(int i, int j) {
        (new android.app.AlertDialog.Builder(this)).setTitle(i).setMessage(j)
                .setNegativeButton(R.string.Button_Ok, new ReenablePositiveButtonListener(this)).show();
    }

    /**
     * Rebuilds the rows from scratch: a full selection shows one "use all" row, otherwise one row
     * per entry via getPhoneInString. The spinner then gets the same list so its checked items
     * match the rows.
     */
    protected void showSelectedPhones(List list) {
        mySelectedPhonesLayout.removeAllViews();
        if (isUseAllSelected(list)) {

            addTextToSelectedPhonesLayout(getString(R.string.Antitheft_Recipient_UseAll_PhoneNumbers));
        } else {
            CharSequence charsequence;
            for (Iterator iterator = list.iterator(); iterator.hasNext(); addTextToSelectedPhonesLayout((String) charsequence))
                charsequence = getPhoneInString((ObjectPair) iterator.next());

        }
        myPhoneSelector.setSelectedItems(list);
    }
}
