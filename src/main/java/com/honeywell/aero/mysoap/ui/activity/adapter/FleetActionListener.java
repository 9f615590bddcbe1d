/*
 * Callbacks for the fleet list's submit-sample and edit-aircraft buttons.
 */
package com.honeywell.aero.mysoap.ui.activity.adapter;

public interface FleetActionListener {

     void onSubmitSample();

     void onEditAircraft();
}
