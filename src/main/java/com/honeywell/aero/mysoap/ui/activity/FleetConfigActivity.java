/*
 * Edits one aircraft's fleet record: tail, serial and model numbers plus up to five engines. The
 * record is written through MySoapDao when the user saves. Each engine sits in one of five fixed
 * row slots: its views are held in parallel arrays and its values in HashMaps keyed by slot index,
 * where -1 or an empty string marks an unset value. Adding an engine fills the first hidden slot.
 * Deleting one hides its slot, then compactEngines shifts the later values down and refreshEngines
 * rebuilds every row from the maps. Intent flags read in onStart decide whether onResume loads
 * AppState.activeAircraft or leaves a blank form.
 */
package com.honeywell.aero.mysoap.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.honeywell.aero.mysoap.R;
import com.honeywell.aero.mysoap.data.AppState;
import com.honeywell.aero.mysoap.dao.MySoapDao;
import com.honeywell.aero.mysoap.logging.RecommendationText;
import com.honeywell.aero.mysoap.model.EngineType;
import com.honeywell.aero.mysoap.model.EngineTypeList;
import com.honeywell.aero.mysoap.model.FleetEngineInfo;
import com.honeywell.aero.mysoap.model.ModelNumber;
import com.honeywell.aero.mysoap.ui.adapter.SpinnerAdapter;
import com.honeywell.aero.mysoap.ui.view.CustomEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The platform lifecycle fixes the order of work. onCreate binds the views and adds the first row,
 * onStart reads the intent flags, and onResume then either loads the stored aircraft or keeps the
 * blank form.
 */
public class FleetConfigActivity extends BaseActivity {

    /**
     * Every DAO call in this class is wrapped in its own openDatabase and close pair, so the
     * connection is not held between calls.
     */
    private MySoapDao database;
    private ScrollView scrollView;
    private RelativeLayout headerLayout;
    /**
     * Views for engine slots 1 to 5. Each per-engine array and map here uses the same index for
     * the same row layout, so index 2 is always the third layout.
     */
    private RelativeLayout engineLayouts[] = new RelativeLayout[5];
    private EditText engineSerialEdits[] = new EditText[5];
    private TextView engineModelLabels[] = new TextView[5];
    private TextView engineHeaders[] = new TextView[5];
    private Spinner engineTypeSpinners[] = new Spinner[5];
    private Spinner engineModelSpinners[] = new Spinner[5];
    private ImageButton engineDeleteButtons[] = new ImageButton[5];
    private ImageButton addEngineImageButton;
    private Button addEngineButton;

    /**
     * Header values in the order tail, serial, model and save timestamp. Index 3 is filled only by
     * validateInput, and the whole array is handed to insertFleet and updateFleet.
     */
    private String aircraftFields[] = new String[4];
    /**
     * Per-slot values keyed 0 to 4. bindViews seeds every key, so the unboxing comparisons against
     * -1 elsewhere have a value to read.
     */
    private HashMap<Integer, String> engineSerialNumbers = new HashMap<>();
    private HashMap<Integer, Integer> engineTypeIds = new HashMap<>();
    private HashMap<Integer, Integer> engineModelIds = new HashMap<>();
    /**
     * Category code of the type chosen in each row. The type placeholder carries -1, and that
     * keeps the row's model spinner hidden.
     */
    private HashMap<Integer, Integer> engineCategoryCodes = new HashMap<>();
    /**
     * 1 when the row's APU box is checked and -1 when it is not. These numbers are written
     * unchanged into the engine row at save time.
     */
    private HashMap<Integer, Integer> engineApuFlags = new HashMap<>();
    /**
     * Model id to select once a row's model spinner has been filled. 0 means nothing is pending.
     * It is needed because populateModels resets engineModelIds to -1 before any selection is
     * made.
     */
    private int pendingModelIds[] = new int[5];

    private CheckBox engineCheckBoxes[] = new CheckBox[5];

    /**
     * Number of engine rows in use. After refreshEngines these are always the slots 0 to
     * engineCount-1.
     */
    private int engineCount = 0;
    private String emptyText = "";
    /**
     * These flags are set to true from intent extras in onStart and are never set back to false.
     */
    private Boolean isEditMode = false;
    private Boolean isNewAircraft = false;
    private Boolean isFirstTimeSetup = false;
    /**
     * Tail number as loaded in edit mode. updateAircraftTail compares it with the entered tail to
     * detect a rename.
     */
    private String originalTailNo = "";

    /**
     * Fills one row's model spinner with the given list, which ends with the placeholder, and
     * shows the spinner. It also installs the listener that records the chosen model id.
     */
    private void populateModels(List<ModelNumber> models, int index) {

        // Clearing the id first marks the row incomplete until a real model is picked, so
        // validateInput rejects it until then.
        engineModelIds.put(index, -1);
        engineModelSpinners[index].setVisibility(View.VISIBLE);
        engineModelLabels[index].setVisibility(View.VISIBLE);
        ((SpinnerAdapter) engineModelSpinners[index].getAdapter()).setItems(models);
        ((SpinnerAdapter) engineModelSpinners[index].getAdapter()).notifyDataSetChanged();

        // The selection is posted to run later on the UI thread, after the adapter change has been
        // handled. Choosing a position in the same pass as notifyDataSetChanged could act on the
        // old items.
        engineModelSpinners[index].post(new Runnable() {
            @Override
            public void run() {
                int pendingModelPosition = 0;
                // The position is chosen in this order: a pending restored id, then the model of
                // AppState.currentSample, then the last item, which is the placeholder. For
                // example, with models [A(10), B(20), placeholder(-1)], a pending id of 20 gives
                // position 1. With no pending id and no sample it gives position 2.
                if (pendingModelIds[index] != 0) {
                    // The lookup builds a ModelNumber carrying only the pending id, so the match
                    // depends on how ModelNumber defines equality.
                    pendingModelPosition = models.indexOf(new ModelNumber(pendingModelIds[index], ""));
                } else if ((AppState.currentSample != null) && (AppState.currentSample.getEngineModel() != null)) {
                    pendingModelPosition = models.indexOf(AppState.currentSample.getEngineModel());
                } else {
                    pendingModelPosition = models.size() - 1;
                }
                engineModelSpinners[index].setSelection(pendingModelPosition);
            }
        });
        engineModelSpinners[index].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ModelNumber selectedModel = models.get(position);

                // The pending id is used once and then cleared. Without this, a later repopulation
                // of the same row would force the old model back.
                pendingModelIds[index] = 0;
                // Picking the placeholder leaves the -1 that populateModels stored, so the row
                // stays incomplete.
                if (selectedModel.getNumber() != -1) {
                    engineModelIds.put(index, selectedModel.getNumber());
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Rebuilds one row's type spinner from a fresh engine type list with the placeholder selected.
     * It gives the model spinner an empty adapter and installs the type listener that drives the
     * model spinner.
     */
    private void setupEngineRow(int position){

        EngineTypeList engineTypeMap = EngineTypeList.Companion.loadEngineTypeList(FleetConfigActivity.this);

        final List<EngineType> types = new ArrayList<>();
        types.addAll(engineTypeMap.getEngineTypeMap().keySet());

        // Types are sorted by name. restoreEngineSelection sorts the same key set the same way, so
        // a type's position matches between the two methods.
        Collections.sort(types, new Comparator<EngineType>() {
            public int compare(EngineType lhs, EngineType rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // The placeholder is appended after sorting so it stays last. That puts it outside the
        // positions restoreEngineSelection computes, and it is the default selection.
        types.add(new EngineType(-1, "Please Select Engine Type", -1, ""));
        int defaultSelectedIndex = types.size() - 1;

        final SpinnerAdapter typeAdapter = new SpinnerAdapter(types, FleetConfigActivity.this);

        engineTypeSpinners[position].setAdapter(typeAdapter);
        engineTypeSpinners[position].setSelection(defaultSelectedIndex);

        // The model adapter starts with no items. It only gets a list when populateModels runs for
        // a type whose category code is not -1.
        SpinnerAdapter modelAdapter = new SpinnerAdapter(null, FleetConfigActivity.this);
        engineModelSpinners[position].setAdapter(modelAdapter);


        engineTypeSpinners[position].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selectedItemPosition, long id) {

                hideKeyboard(FleetConfigActivity.this);

                EngineType selectedEngineType = types.get(selectedItemPosition);
                // Selecting the placeholder leaves any stored type id untouched.
                // restoreEngineSelection relies on this, because the placeholder is selected
                // during setupEngineRow before the saved type is reapplied.
                if (selectedEngineType.getTypeCode() != -1) {
                    engineTypeIds.put(position, selectedEngineType.getTypeCode());
                }

                // The model views are hidden first and are shown again only if populateModels runs
                // below. A type with no models or category -1 therefore leaves them hidden.
                engineModelLabels[position].setVisibility(View.GONE);
                engineModelSpinners[position].setVisibility(View.GONE);

                // The category is stored even for the placeholder, whose code is -1. This is what
                // the test on the next step reads.
                engineCategoryCodes.put(position, selectedEngineType.getCategoryCode());

                if (engineCategoryCodes.get(position) != -1) {
                    List<ModelNumber> models = engineTypeMap.getEngineTypeMap().get(selectedEngineType);
                    if (models.size() > 0) {
                        // Any placeholder already in the list is removed before sorting, so the
                        // list ends with exactly one placeholder after the add below.
                        if (models.indexOf(new ModelNumber(-1, "")) != -1) {
                            models.remove(new ModelNumber(-1, ""));
                        }

                        Collections.sort(models, new Comparator<ModelNumber>() {
                            public int compare(ModelNumber lhs, ModelNumber rhs) {
                                return lhs.getName().compareTo(rhs.getName());
                            }
                        });

                        // Appending the placeholder last lets populateModels fall back to index
                        // size-1 to show it.
                        models.add(new ModelNumber(-1, "Please Select Engine Model"));
                        populateModels(models, position);
                    } else {
                        // A type with an empty model list leaves the model views hidden and does
                        // not change engineModelIds.
                        engineModelLabels[position].setVisibility(View.GONE);
                        engineModelSpinners[position].setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

                hideKeyboard(FleetConfigActivity.this);
            }
        });
    }

    /**
     * Asks for confirmation before removing one engine row. On Yes it hides the row, shifts the
     * later rows down and redraws all rows from the maps.
     */
    private void confirmDeleteEngine(final int index) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_message_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView deleteConfirmation = (TextView) dialog.findViewById(R.id.dialog_info);
        deleteConfirmation.setText("Do you want to delete the engine?");
        Button delete_dialog_Yes = (Button) dialog.findViewById(R.id.dialog_Action_yes);

        delete_dialog_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // Typed serials of every shown row are copied into the map before anything
                // changes. refreshEngines clears every edit text and refills it from the map, so
                // text typed since the last copy would otherwise be lost.
                saveEngineSerials();

                // Hiding the layout is what marks this slot as the gap. compactEngines reads the
                // layout visibilities, not engineCount.
                engineLayouts[index].setVisibility(View.GONE);
                engineCount--;

                if (engineCount == 5) {
                    addEngineImageButton.setVisibility(View.GONE);
                    addEngineButton.setVisibility(View.GONE);
                } else {
                    addEngineImageButton.setVisibility(View.VISIBLE);
                    addEngineButton.setVisibility(View.VISIBLE);
                }

                // The hidden row is the gap that compactEngines closes, so the engines after it
                // move down one slot; its map entries are emptied so none of them stays behind.
                engineSerialEdits[index].setText("");
                engineSerialNumbers.put(index, "");
                engineTypeIds.put(index, -1);
                engineModelIds.put(index, -1);
                engineCategoryCodes.put(index, -1);
                engineApuFlags.put(index, -1);

                // Compaction must run before refreshing. refreshEngines resets every visibility
                // from engineCount, which would erase the gap compactEngines needs to find.
                compactEngines();
                refreshEngines();
            }
        });

        Button delete_dialog_No = (Button) dialog.findViewById(R.id.dialog_Action_no);
        delete_dialog_No.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Puts a row's stored type back on its type spinner and queues its stored model id in
     * pendingModelIds. It must run after setupEngineRow has given the row its adapters.
     */
    private void restoreEngineSelection(int position){

        EngineTypeList engineTypeMap = EngineTypeList.Companion.loadEngineTypeList(FleetConfigActivity.this);

        final List<EngineType> types = new ArrayList<>();
        types.addAll(engineTypeMap.getEngineTypeMap().keySet());

        Collections.sort(types, new Comparator<EngineType>() {
            public int compare(EngineType lhs, EngineType rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });

        // A row whose type id is -1 keeps the placeholder set by setupEngineRow, and nothing is
        // restored.
        if (engineTypeIds.get(position) != -1) {
            int selectedTypePosition = types.indexOf(EngineTypeList.Companion.findEngineType(getBaseContext(), engineTypeIds.get(position)));
            // Selecting the type makes the type listener call populateModels, which writes -1 into
            // engineModelIds. That is why the model is passed on through pendingModelIds and not
            // read back from the map.
            engineTypeSpinners[position].setSelection(selectedTypePosition);
            if (engineModelIds.get(position) != -1) {
                int selectedModelId = engineModelIds.get(position);
                if (selectedModelId != -1) {
                    EngineType selectedEngineType = types.get(selectedTypePosition);
                    List<ModelNumber> models = engineTypeMap.getEngineTypeMap().get(selectedEngineType);
                    ModelNumber restoredModelNumber = EngineTypeList.Companion.findModelNumber(getBaseContext(), selectedEngineType, selectedModelId);
                    // populateModels' posted runnable picks up this id, selects the model and
                    // clears the pending value.
                    pendingModelIds[position] = restoredModelNumber.getNumber();
                }
            }
        }
    }

    /**
     * Copies AppState.activeAircraft into the header fields and the per-slot maps, then rebuilds
     * the rows. It requires activeAircraft to be non-null. Because onResume calls it, every resume
     * reloads the stored values over any unsaved edits.
     */
    private void loadAircraft() {

        aircraftFields[0] = AppState.activeAircraft.getTailNumber();
        if (isEditMode) {
            // Only edit mode remembers the loaded tail. updateAircraftTail returns early when it
            // matches the entered tail.
            originalTailNo = aircraftFields[0];
        }
        aircraftFields[1] = AppState.activeAircraft.getSerialNumber();
        aircraftFields[2] = AppState.activeAircraft.getModelNumber();

        ((EditText) headerLayout.findViewById(R.id.editAircraftTailNo)).setText(aircraftFields[0]);
        ((EditText) headerLayout.findViewById(R.id.editAircraftSerialNo)).setText(aircraftFields[1]);
        ((EditText) headerLayout.findViewById(R.id.editAircraftModelNo)).setText(aircraftFields[2]);

        ArrayList<FleetEngineInfo> soapFleetEngines = (ArrayList<FleetEngineInfo>) AppState.activeAircraft.getEngines();
        // Engines are taken in list order into slots 0, 1 and so on, so the stored order becomes
        // the row order.
        engineCount = soapFleetEngines.size();

        if (engineCount == 5) {
            addEngineImageButton.setVisibility(View.GONE);
            addEngineButton.setVisibility(View.GONE);
        } else {
            addEngineImageButton.setVisibility(View.VISIBLE);
            addEngineButton.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < engineCount; i++) {

            engineSerialNumbers.put(i, soapFleetEngines.get(i).getSerialNumber());

            // Only the string "-1" (in any case) maps to -1. Any other value, such as "1" or "0",
            // is treated as checked and stored as 1.
            if (soapFleetEngines.get(i).getApuFlag().equalsIgnoreCase("-1")) {
                engineApuFlags.put(i, -1);
            } else {
                engineApuFlags.put(i, 1);
            }

            engineTypeIds.put(i, soapFleetEngines.get(i).getEngineType().getTypeCode());
            engineModelIds.put(i, soapFleetEngines.get(i).getModelNumber().getNumber());
        }

        // Nothing was drawn from the maps until now. refreshEngines builds the rows from them and
        // from engineCount.
        refreshEngines();
    }

    /**
     * Shows the first slot whose layout is GONE, checked in the order 0 to 4, gives it a fresh
     * type spinner and counts it. For example, with slots 0 and 1 shown, slot 2 is set up and
     * engineCount goes from 2 to 3.
     */
    private void addEngine(){

        if (engineLayouts[0].getVisibility() == View.GONE) {
            setupEngineRow(0);
            engineCount++;
            engineLayouts[0].setVisibility(View.VISIBLE);
            engineHeaders[0].setText("ENGINE #1 DETAILS");
            engineHeaders[0].setContentDescription("engineHeader1");

            // The scroll is posted so it runs after the newly shown row has been laid out.
            // getBottom reflects the row's position only then.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, engineLayouts[0].getBottom());
                }
            });

        } else if (engineLayouts[1].getVisibility() == View.GONE) {
            setupEngineRow(1);
            engineCount++;
            engineLayouts[1].setVisibility(View.VISIBLE);
            engineHeaders[1].setText("ENGINE #2  DETAILS");
            engineHeaders[1].setContentDescription("engineHeader2");

            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, engineLayouts[1].getBottom());
                }
            });

        } else if (engineLayouts[2].getVisibility() == View.GONE) {
            setupEngineRow(2);
            engineCount++;
            engineLayouts[2].setVisibility(View.VISIBLE);
            engineHeaders[2].setText("ENGINE #3 DETAILS");
            engineHeaders[2].setContentDescription("engineHeader3");

            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, engineLayouts[2].getBottom());
                }
            });

        } else if (engineLayouts[3].getVisibility() == View.GONE) {
            setupEngineRow(3);
            engineCount++;
            engineLayouts[3].setVisibility(View.VISIBLE);
            engineHeaders[3].setText("ENGINE #4 DETAILS");
            engineHeaders[3].setContentDescription("engineHeader4");

            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, engineLayouts[3].getBottom());
                }
            });

        } else {
            // This branch is reached whenever slots 0 to 3 are all shown. It is the only branch
            // that hides the add buttons, since slot 4 is the last one.
            setupEngineRow(4);
            engineCount++;
            engineLayouts[4].setVisibility(View.VISIBLE);
            engineHeaders[4].setText("ENGINE #5 DETAILS");
            engineHeaders[4].setContentDescription("engineHeader5");

            addEngineImageButton.setVisibility(View.GONE);
            addEngineButton.setVisibility(View.GONE);

            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, engineLayouts[4].getBottom());
                }
            });
        }
    }

    /**
     * Looks up every row's views, sets their accessibility descriptions and wires the APU and
     * delete listeners. It seeds all five map keys and then adds the first row.
     */
    private void bindViews() {

        headerLayout = findRelativeLayout(R.id.headerlayout);

        engineLayouts[0] = findRelativeLayout(R.id.enginelayout1);
        engineLayouts[1] = findRelativeLayout(R.id.enginelayout2);
        engineLayouts[2] = findRelativeLayout(R.id.enginelayout3);
        engineLayouts[3] = findRelativeLayout(R.id.enginelayout4);
        engineLayouts[4] = findRelativeLayout(R.id.enginelayout5);

        View addEngineFrame = findViewById(R.id.add_engine);
        // This local variable only sets the button label. The field of the same name is assigned
        // in onCreate through findNestedButton.
        TextView addEngineButton = (Button) addEngineFrame.findViewById(R.id.buttonAdd);
        addEngineButton.setText("ADD A NEW ENGINE");

        engineModelLabels[0] = (TextView) engineLayouts[0].findViewById(R.id.textModelEngineType);
        engineModelLabels[1] = (TextView) engineLayouts[1].findViewById(R.id.textModelEngineType);
        engineModelLabels[2] = (TextView) engineLayouts[2].findViewById(R.id.textModelEngineType);
        engineModelLabels[3] = (TextView) engineLayouts[3].findViewById(R.id.textModelEngineType);
        engineModelLabels[4] = (TextView) engineLayouts[4].findViewById(R.id.textModelEngineType);

        engineDeleteButtons[0] = (ImageButton) engineLayouts[0].findViewById(R.id.imageButton);
        engineDeleteButtons[1] = (ImageButton) engineLayouts[1].findViewById(R.id.imageButton);
        engineDeleteButtons[2] = (ImageButton) engineLayouts[2].findViewById(R.id.imageButton);
        engineDeleteButtons[3] = (ImageButton) engineLayouts[3].findViewById(R.id.imageButton);
        engineDeleteButtons[4] = (ImageButton) engineLayouts[4].findViewById(R.id.imageButton);

        engineCheckBoxes[0] = (CheckBox) engineLayouts[0].findViewById(R.id.checkBox);
        engineCheckBoxes[1] = (CheckBox) engineLayouts[1].findViewById(R.id.checkBox);
        engineCheckBoxes[2] = (CheckBox) engineLayouts[2].findViewById(R.id.checkBox);
        engineCheckBoxes[3] = (CheckBox) engineLayouts[3].findViewById(R.id.checkBox);
        engineCheckBoxes[4] = (CheckBox) engineLayouts[4].findViewById(R.id.checkBox);

        engineHeaders[0] = (TextView) engineLayouts[0].findViewById(R.id.textLine);
        engineHeaders[1] = (TextView) engineLayouts[1].findViewById(R.id.textLine);
        engineHeaders[2] = (TextView) engineLayouts[2].findViewById(R.id.textLine);
        engineHeaders[3] = (TextView) engineLayouts[3].findViewById(R.id.textLine);
        engineHeaders[4] = (TextView) engineLayouts[4].findViewById(R.id.textLine);

        for (int i = 0; i < engineCheckBoxes.length; i ++) {
            engineCheckBoxes[i].setContentDescription("checkBoxAPUEngine" + (i + 1));
            final int ESNPosition = i;
            // A checked box stores APU flag 1 and an unchecked box stores -1. The listener also
            // fires on setChecked calls made by the code.
            engineCheckBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        engineApuFlags.put(ESNPosition, 1);
                    } else {
                        engineApuFlags.put(ESNPosition, -1);
                    }
                }
            });
            // Seeding every slot with -1 or an empty string means any get on keys 0 to 4 returns a
            // value. The comparisons with -1 elsewhere unbox these Integers.
            engineTypeIds.put(i, -1);
            engineModelIds.put(i, -1);
            engineCategoryCodes.put(i, -1);
            engineApuFlags.put(i, -1);
            engineSerialNumbers.put(i, "");
        }

        engineHeaders[0].setText("ENGINE #1 DETAILS");

        engineSerialEdits[0] = (EditText) engineLayouts[0].findViewById(R.id.editEnterEngineSN);
        engineSerialEdits[0].setContentDescription("editTextEngineESN1");
        engineSerialEdits[1] = (EditText) engineLayouts[1].findViewById(R.id.editEnterEngineSN);
        engineSerialEdits[1].setContentDescription("editTextEngineESN2");
        engineSerialEdits[2] = (EditText) engineLayouts[2].findViewById(R.id.editEnterEngineSN);
        engineSerialEdits[2].setContentDescription("editTextEngineESN3");
        engineSerialEdits[3] = (EditText) engineLayouts[3].findViewById(R.id.editEnterEngineSN);
        engineSerialEdits[3].setContentDescription("editTextEngineESN4");
        engineSerialEdits[4] = (EditText) engineLayouts[4].findViewById(R.id.editEnterEngineSN);
        engineSerialEdits[4].setContentDescription("editTextEngineESN5");

        engineTypeSpinners[0] = (Spinner) engineLayouts[0].findViewById(R.id.spinnerSelectEngineType);
        engineTypeSpinners[0].setContentDescription("spinnerEngineType1");
        engineTypeSpinners[1] = (Spinner) engineLayouts[1].findViewById(R.id.spinnerSelectEngineType);
        engineTypeSpinners[2] = (Spinner) engineLayouts[2].findViewById(R.id.spinnerSelectEngineType);
        engineTypeSpinners[3] = (Spinner) engineLayouts[3].findViewById(R.id.spinnerSelectEngineType);
        engineTypeSpinners[4] = (Spinner) engineLayouts[4].findViewById(R.id.spinnerSelectEngineType);
        engineTypeSpinners[1].setContentDescription("spinnerEngineType2");
        engineTypeSpinners[2].setContentDescription("spinnerEngineType3");
        engineTypeSpinners[3].setContentDescription("spinnerEngineType4");
        engineTypeSpinners[4].setContentDescription("spinnerEngineType5");

        engineModelSpinners[0] = (Spinner) engineLayouts[0].findViewById(R.id.spinnerSelectModelNo);
        // Model label and spinner stay hidden in every row until the type listener finds a
        // category other than -1.
        engineModelLabels[0].setVisibility(View.GONE);
        engineModelSpinners[0].setVisibility(View.GONE);

        engineModelSpinners[1] = (Spinner) engineLayouts[1].findViewById(R.id.spinnerSelectModelNo);
        engineModelLabels[1].setVisibility(View.GONE);
        engineModelSpinners[1].setVisibility(View.GONE);
        engineModelSpinners[2] = (Spinner) engineLayouts[2].findViewById(R.id.spinnerSelectModelNo);
        engineModelSpinners[2].setVisibility(View.GONE);
        engineModelLabels[2].setVisibility(View.GONE);
        engineModelSpinners[3] = (Spinner) engineLayouts[3].findViewById(R.id.spinnerSelectModelNo);
        engineModelSpinners[3].setVisibility(View.GONE);
        engineModelLabels[3].setVisibility(View.GONE);
        engineModelSpinners[4] = (Spinner) engineLayouts[4].findViewById(R.id.spinnerSelectModelNo);
        engineModelSpinners[4].setVisibility(View.GONE);
        engineModelLabels[4].setVisibility(View.GONE);
        engineModelSpinners[0].setContentDescription("spinnerEngineModel1");
        engineModelSpinners[1].setContentDescription("spinnerEngineModel2");
        engineModelSpinners[2].setContentDescription("spinnerEngineModel3");
        engineModelSpinners[3].setContentDescription("spinnerEngineModel4");
        engineModelSpinners[4].setContentDescription("spinnerEngineModel5");

        for (int i = 0; i < engineDeleteButtons.length; i++) {
            engineDeleteButtons[i].setContentDescription("imgBtnDeleteEngine" + (i + 1));
            final int index = i;
            engineDeleteButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Deleting is refused when only one row is in use, so the form never drops to
                    // zero engines through this button.
                    if (engineCount == 1) {
                        Toast.makeText(FleetConfigActivity.this, "As only one engine is associated with aircraft, It can not be deleted", Toast.LENGTH_SHORT).show();
                    } else {
                        confirmDeleteEngine(index);
                    }
                }
            });
        }
        // Adds the first engine row so a blank form already offers one engine. onResume may
        // replace it by loading a stored aircraft.
        addEngine();
    }

    /**
     * Copies the typed serial of each shown row into engineSerialNumbers. Hidden rows keep their
     * map values.
     */
    private void saveEngineSerials(){
        for (int i = 0; i < engineSerialEdits.length; i++) {
            if (engineLayouts[i].getVisibility() == View.VISIBLE) {
                engineSerialNumbers.put(i, engineSerialEdits[i].getText().toString());
                // Each shown serial is also registered as a description line prefixed with "ESN:
                // ".
                RecommendationText.registerDescription("--", "ESN: "+engineSerialEdits[i].getText().toString());

            }
        }
    }

    /**
     * Redraws all five rows from the maps. Rows 0 to engineCount-1 are shown with their stored
     * type, model, serial and APU flag, and the rest are hidden.
     */
    private void refreshEngines(){
        // The APU flags are copied first because the setChecked(false) calls below fire the
        // checkbox listener, which writes -1 into engineApuFlags for every slot. Without this copy
        // every checked flag would be lost before the restore loop reads it.
        HashMap<Integer, Integer> savedApuFlags = new HashMap<>();
        for (int i = 0; i < 5; i++) {
            if (engineApuFlags.get(i) == 1) {
                savedApuFlags.put(i, 1);
            } else {
                savedApuFlags.put(i, -1);
            }
        }

        // Every row is cleared and given fresh spinners with the placeholder selected, so
        // leftovers from a moved or deleted engine do not stay on screen.
        for (int i = 0; i < 5; i++) {
            engineSerialEdits[i].setText("");
            setupEngineRow(i);
            engineLayouts[i].setVisibility(View.GONE);
            engineCheckBoxes[i].setChecked(false);
        }

        // Restoring by index assumes the engines occupy slots 0 to engineCount-1, which
        // loadAircraft and compactEngines arrange.
        for (int index = 0; index < engineCount; index ++) {
            restoreEngineSelection(index);
            engineSerialEdits[index].setText(engineSerialNumbers.get(index));
            if (savedApuFlags.get(index) == -1) {
                engineCheckBoxes[index].setChecked(false);
            } else {
                engineCheckBoxes[index].setChecked(true);
            }
            engineLayouts[index].setVisibility(View.VISIBLE);
            engineHeaders[index].setText("ENGINE #" + (index + 1) + " DETAILS");
        }

        // Rows at or above engineCount remain hidden.
        for (int i = engineCount; i < 5; i++) {
            engineLayouts[i].setVisibility(View.GONE);
        }
    }

    // Moves the entries of the rows still shown down so they fill the lowest indices.
    private void compactEngines() {
        // Three passes move values from shown rows down to the next free index and reset the
        // vacated index. For example, with rows 0, 1 and 2 shown and row 1 just hidden, reading
        // index 2 writes to index 1: row 2's type, category, model, serial and flag move to 1, and
        // index 2 gets -1 or an empty string.
        int writeIndex = 0;
        for (int readIndex = 0; readIndex < 5; readIndex++) {
            if (engineLayouts[readIndex].getVisibility() == View.VISIBLE) {
                if (writeIndex != readIndex) {
                    engineTypeIds.put(writeIndex, engineTypeIds.get(readIndex));
                    engineTypeIds.put(readIndex, -1);
                    engineCategoryCodes.put(writeIndex, engineCategoryCodes.get(readIndex));
                    engineCategoryCodes.put(readIndex, -1);
                    // A model id is moved only when it is set. An unset id leaves the target index
                    // with the -1 confirmDeleteEngine or an earlier move gave it.
                    if (engineModelIds.get(readIndex) != -1) {
                        engineModelIds.put(writeIndex, engineModelIds.get(readIndex));
                        engineModelIds.put(readIndex, -1);
                    }
                }
                writeIndex ++;
            }
        }

        // This pass repeats the same walk for the serial numbers.
        writeIndex = 0;
        for (int readIndex = 0; readIndex < 5; readIndex++) {
            if (engineLayouts[readIndex].getVisibility() == View.VISIBLE) {
                if (writeIndex != readIndex) {
                    engineSerialNumbers.put(writeIndex, engineSerialNumbers.get(readIndex));
                    engineSerialNumbers.put(readIndex, "");
                }
                writeIndex ++;
            }
        }

        writeIndex = 0;
        // Each shown row's APU flag moves with it, whether 1 or -1.
        for (int readIndex = 0; readIndex < 5; readIndex++) {
            if (engineLayouts[readIndex].getVisibility() == View.VISIBLE) {
                if (writeIndex != readIndex) {
                    engineApuFlags.put(writeIndex, engineApuFlags.get(readIndex));
                    engineApuFlags.put(readIndex, -1);
                }
                writeIndex ++;
            }
        }
    }

    /**
     * Asks for confirmation before removing the whole aircraft. On Yes it deletes the stored fleet
     * rows for the tail, clears the active aircraft and closes the screen.
     */
    private void confirmDeleteAircraft() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.cancel_message_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView deleteConfirmation = (TextView) dialog.findViewById(R.id.dialog_info);
        deleteConfirmation.setText("Do you want to delete the aircraft?");
        Button delete_dialog_Yes = (Button) dialog.findViewById(R.id.dialog_Action_yes);

        delete_dialog_Yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                // The DAO is skipped when the tail is empty, but the screen still closes on Yes.
                if (!aircraftFields[0].isEmpty()) {

                    database.openDatabase();
                    database.deleteFleet(aircraftFields[0]);
                    database.close();
                    trackAction("Fleet Config - delete Aircraft", "Fleet Config");
                }

                // Clearing the shared aircraft means no later screen picks up the deleted record.
                AppState.activeAircraft = null;
                FleetConfigActivity.this.finish();
            }
        });

        Button delete_dialog_No = (Button) dialog.findViewById(R.id.dialog_Action_no);
        delete_dialog_No.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Returns the current time formatted in GMT, with the Z added as literal text by the pattern.
     * The result is used as the save timestamp for the fleet and engine rows.
     */
    private String currentTimestamp(){

        final Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String lastSyncDate = dateFormat.format(new Date());
        System.out.println("Current Date Time : " + lastSyncDate);

        return lastSyncDate;
    }

    /**
     * Reads the header fields, stamps the save time into aircraftFields[3] and checks the form. It
     * shows a toast or an error and returns false at the first failure. The caller must copy the
     * typed serials into engineSerialNumbers first.
     */
    private boolean validateInput() {

        aircraftFields[0] = ((EditText) headerLayout.findViewById(R.id.editAircraftTailNo)).getText().toString();
        aircraftFields[1] = ((EditText) headerLayout.findViewById(R.id.editAircraftSerialNo)).getText().toString();
        aircraftFields[2] = ((EditText) headerLayout.findViewById(R.id.editAircraftModelNo)).getText().toString();
        aircraftFields[3] = currentTimestamp();

        CustomEditText mEditText = ((CustomEditText) headerLayout.findViewById(R.id.editAircraftModelNo));
        String validateModelNo = mEditText.getText().toString();

        // The quote check on the model number runs only when the CustomEditText has an error
        // message. Any double quote, backtick or single quote then blocks the save and puts the
        // focus on that field.
        if (mEditText.getErrorMessage() != null && !TextUtils.isEmpty(validateModelNo) && (validateModelNo.contains("\"") || validateModelNo.contains("`") || validateModelNo.contains("'"))) {
            mEditText.setError(mEditText.getErrorMessage());
            mEditText.requestFocus();
            return false;
        }
        mEditText.setError(null);

        // Tail, serial and model numbers are all required, and the empty string counts as missing.
        if (TextUtils.isEmpty(aircraftFields[0]) || TextUtils.isEmpty(aircraftFields[1]) || TextUtils.isEmpty(aircraftFields[2])) {
            Toast.makeText(this, "Enter value for mandatory fields.", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!(engineLayouts[0].getVisibility() == View.VISIBLE ||
            engineLayouts[1].getVisibility() == View.VISIBLE ||
            engineLayouts[2].getVisibility() == View.VISIBLE ||
            engineLayouts[3].getVisibility() == View.VISIBLE ||
            engineLayouts[4].getVisibility() == View.VISIBLE)) {
            Toast.makeText(this, "Please add an engine", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Each shown row needs a chosen type, a chosen model and a non-empty serial. A row left on
        // the type or model placeholder still holds -1 and fails here.
        for (int i = 0; i < 5; i++) {
            if (engineLayouts[i].getVisibility() == View.VISIBLE) {
                if (engineTypeIds.get(i) == -1 || engineModelIds.get(i) == -1 || engineSerialNumbers.get(i) == null || TextUtils.isEmpty(engineSerialNumbers.get(i))) {
                    Toast.makeText(this, "Enter value for mandatory fields.", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        // Serials are compared in pairs without regard to case, so "ab12" in row 1 and "AB12" in
        // row 3 block the save.
        for (int i = 0; i < engineCount; i++) {
            for (int j = i + 1; j < engineCount; j ++) {
                if (engineSerialNumbers.get(i).equalsIgnoreCase(engineSerialNumbers.get(j))) {
                    Toast.makeText(this, "Please enter unique ESN.", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Renames the stored fleet record and its engine rows from originalTailNo to the entered tail.
     * It does nothing when the two are equal ignoring case, so a change of case alone is not
     * renamed.
     */
    private void updateAircraftTail() {

        if (aircraftFields[0].equalsIgnoreCase(originalTailNo)) {
            return;
        }

        database.openDatabase();
        long renamedRows = database.renameFleetTail(aircraftFields[0], originalTailNo);
        database.close();

        // Engine rows are renamed only when the fleet rename changed at least one row and some
        // engine rows exist under the old tail.
        if (renamedRows > 0) {
            database.openDatabase();
            int fleetEngineCount = database.countFleetEngines(originalTailNo);
            database.close();

            if (fleetEngineCount > 0) {
                database.openDatabase();
                database.renameFleetEngineTail(aircraftFields[0], originalTailNo);
                database.close();
            }
        }
    }

    /**
     * When setup is running for the first time, leaving the screen opens HomeActivity. The
     * new-task and clear flags make it the only screen in the task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        trackAction("Fleet Config - back", "Fleet Config");

        if(isFirstTimeSetup){
            Intent intent = new Intent(FleetConfigActivity.this, HomeActivity.class);
            intent.putExtra("showAnalytics", true);
            intent.putExtra("isConfig", false);
            intent.putExtra("HomeActivityDraftLoad",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }


    /**
     * Sets up the toolbar, the two add buttons, the DAO and the tail filter, then binds the rows.
     * The intent extra is read directly here because the flag fields are only set in onStart,
     * which runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fleet_setup);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // During first-time setup the toolbar's save button becomes a Skip button. Otherwise it is
        // hidden and the up arrow is shown.
        if (getIntent().getBooleanExtra("isFirstTime", false)) {
            setupToolbar(toolbar, false);
            ((Button) toolbar.findViewById(R.id.btnSave)).setText("Skip");
            ((Button) toolbar.findViewById(R.id.btnSave)).setContentDescription("btnSkip");
        } else {
            setupToolbar(toolbar, true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.arrow_back);
            ((Button) toolbar.findViewById(R.id.btnSave)).setVisibility(View.GONE);
        }

        ((Button) toolbar.findViewById(R.id.btnSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skip opens HomeActivity with isConfig false without saving anything. The flags
                // clear the task so the user cannot go back to this screen.
                Intent intentDraftHome = new Intent(FleetConfigActivity.this,HomeActivity.class);
                intentDraftHome.putExtra("showAnalytics",true);
                intentDraftHome.putExtra("isConfig",false);
                intentDraftHome.putExtra("HomeActivityDraftLoad",true);
                intentDraftHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentDraftHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentDraftHome);
                finish();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        addEngineImageButton = findNestedImageButton(R.id.add_engine, R.id.imageButtonAdd);
        addEngineImageButton.setContentDescription("btnAddNewEngine");

        addEngineImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEngine();
            }
        });

        addEngineButton = findNestedButton(R.id.add_engine, R.id.buttonAdd);
        addEngineButton.setContentDescription("btnAddNewEngine");

        addEngineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addEngine();
            }
        });

        database = new MySoapDao(getBaseContext());

        headerLayout = findRelativeLayout(R.id.headerlayout);

        EditText mEditTail = ((EditText) headerLayout.findViewById(R.id.editAircraftTailNo));
        // AllCaps turns typed tail letters into capitals, which keeps stored tails in one case.
        mEditTail.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

        trackScreen("Fleet Config");

        bindViews();
    }

    /**
     * This only opens the confirmation. The delete happens in the dialog's Yes handler.
     */
    public void onDeleteBtnClick(View view) {
        confirmDeleteAircraft();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without the HomeActivity jump that onBackPressed makes
        // during first-time setup.
        if (item.getItemId() == android.R.id.home) {
            trackAction("Fleet Config - back", "Fleet Config");
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Onto an existing aircraft (neither new nor first-time), the edit bar is shown and the stored
     * aircraft is loaded. Otherwise the save bar is shown over the blank form.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!isNewAircraft && !isFirstTimeSetup) {
            findLinearLayout(R.id.bottomLayout).setVisibility(View.VISIBLE);
            findLinearLayout(R.id.bottomSaveLayout).setVisibility(View.GONE);
            loadAircraft();
        } else {
            findLinearLayout(R.id.bottomLayout).setVisibility(View.GONE);
            findLinearLayout(R.id.bottomSaveLayout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the typed serials, validates, optionally renames the tail, then writes the fleet
     * record and replaces its engine rows. It finishes the screen afterwards, except when
     * validation fails.
     */
    public void onSaveBtnClick(View view) {

        // The serials must be in the map before validateInput runs, because it checks the map and
        // not the edit texts.
        for (int i = 0; i < engineSerialEdits.length; i++) {
            if (engineLayouts[i].getVisibility() == View.VISIBLE) {
                engineSerialNumbers.put(i, engineSerialEdits[i].getText().toString());
                RecommendationText.registerDescription("--", "ESN: "+engineSerialEdits[i].getText().toString());
            }
        }

        if (!validateInput()) {
            return;
        } else {
            trackAction("Fleet Config - save Aircraft", "Fleet Config");
            if (isEditMode) {
                // Renaming before the existence check lets an edited tail find the rows just
                // renamed, so the update path below is taken.
                updateAircraftTail();
            }
        }

        database.openDatabase();
        boolean tailNoExists = database.fleetTailExists(aircraftFields[0]);
        database.close();

        // A new aircraft whose tail is already stored is not saved. The user is told to edit it
        // from the fleet list, and the screen closes.
        if (isNewAircraft && tailNoExists) {
            Toast.makeText(this, "Aircraft already present.Please select the same from MyFleet and edit.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (!tailNoExists) {
            database.openDatabase();
            database.insertFleet(aircraftFields);
            database.close();

            // Each engine row holds, in order: the tail, the serial, the type id, the model id,
            // the APU flag (1 or -1), and the save timestamp.
            for (int index = 0; index < engineCount; index ++) {
                String[] fleetEngineFields = new String[6];
                fleetEngineFields[0] = aircraftFields[0];
                fleetEngineFields[1] = engineSerialNumbers.get(index);
                fleetEngineFields[2] = String.valueOf(engineTypeIds.get(index)) + "";
                fleetEngineFields[3] = String.valueOf(engineModelIds.get(index)) + "";
                fleetEngineFields[4] = String.valueOf(engineApuFlags.get(index)) + "";
                // Every engine row gets the same timestamp as the fleet row saved with it.
                fleetEngineFields[5] = aircraftFields[3];
                database.openDatabase();
                database.insertFleetEngine(fleetEngineFields);
                database.close();
            }
        } else {
            database.openDatabase();
            int fleetEngineCount = database.countFleetEngines(aircraftFields[0]);
            database.close();

            // With five or more stored engines for a new aircraft, only a toast is shown and
            // nothing is written.
            if (fleetEngineCount >= 5 && isNewAircraft) {
                Toast.makeText(this, "Aircraft already present.Please select the same from MyFleet Page and edit.", Toast.LENGTH_SHORT).show();
            } else {
                database.openDatabase();
                // The record is updated in place, while its engines are deleted and inserted
                // again. Engines removed on screen therefore disappear from the stored data as
                // well.
                database.updateFleet(aircraftFields);
                database.close();

                database.openDatabase();
                database.deleteFleetEngines(aircraftFields[0]);
                database.close();

                // Rows are written from slots 0 to engineCount-1, so the stored order follows the
                // on-screen order after compaction.
                for (int index = 0; index < engineCount; index ++) {
                    String[] fleetEngineFields = new String[6];
                    fleetEngineFields[0] = aircraftFields[0];
                    fleetEngineFields[1] = engineSerialNumbers.get(index);
                    fleetEngineFields[2] = String.valueOf(engineTypeIds.get(index)) + "";
                    fleetEngineFields[3] = String.valueOf(engineModelIds.get(index)) + "";
                    fleetEngineFields[4] = String.valueOf(engineApuFlags.get(index)) + "";
                    fleetEngineFields[5] = aircraftFields[3];
                    database.openDatabase();
                    database.insertFleetEngine(fleetEngineFields);
                    database.close();
                }
            }
        }

        // The shared aircraft is cleared after every completed save, so the next screen does not
        // reuse stale values.
        AppState.activeAircraft = null;

        // HomeActivity is opened, with isConfig true, only when the screen was neither adding a
        // new aircraft nor editing an existing one.
        if (!(isNewAircraft || isEditMode)) {
            Intent intent = new Intent(FleetConfigActivity.this, HomeActivity.class);
            intent.putExtra("showAnalytics", true);
            intent.putExtra("isConfig", true);
            intent.putExtra("HomeActivityDraftLoad",true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Reads the mode flags from the intent extras before onResume uses them.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (getIntent().getBooleanExtra("isNewAircraft", false)) {
            isNewAircraft = true;
            // Starting a new aircraft drops any previously active one, so nothing stored is shown
            // on the blank form.
            AppState.activeAircraft = null;

        }
        if (getIntent().getBooleanExtra("isEdit", false)) {
            isEditMode = true;
        }
        if (getIntent().getBooleanExtra("isFirstTime", false)) {
            isFirstTimeSetup = true;
        }
    }
}
