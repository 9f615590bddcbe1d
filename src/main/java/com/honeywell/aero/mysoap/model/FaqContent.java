/*
 * Supplies fixed FAQ text as an ordered map of each question to the lines of its answer.
 */
package com.honeywell.aero.mysoap.model;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The FAQ screen's questions, each mapped to the lines of its answer.
 */
public class FaqContent {

    /**
     * The declared type is HashMap, but the object is a LinkedHashMap, so iteration follows put
     * order and callers see the questions in the order written here. Each call builds a new map,
     * so a caller may change it without affecting later calls.
     */
    public static HashMap<String, List<String>> getFaqs() {
        HashMap<String, List<String>> faqs = new LinkedHashMap<>();

        // Arrays.asList gives fixed-size lists: set works, but add or remove throws
        // UnsupportedOperationException.
        faqs.put("How do I set up my profile?", Arrays.asList(
                "Open Profile from the menu and enter your company, name, e-mail address, postal address and mobile number.",
                "These details are sent with every sample as the contact for the analysis results."));

        faqs.put("How do I start a sample?", Arrays.asList(
                "Tap the scan button on the home screen and scan the QR code on the sample kit, or type the kit number.",
                "Then identify the engine by its type, model and serial number and fill in the sample details."));

        faqs.put("What is My Fleet?", Arrays.asList(
                "My Fleet keeps your aircraft with their tail number, serial number, model and engines.",
                "Choose an aircraft and check its engines to sample them one after another without typing their details again."));

        faqs.put("How do drafts work?", Arrays.asList(
                "Save a sample as a draft to finish it later. Drafts are listed on the home screen.",
                "Scanning the kit of a draft opens it again once you confirm the engine serial number."));

        // A repeated question key would replace the earlier answer and keep the earlier position.
        faqs.put("How do I submit a sample?", Arrays.asList(
                "On the last step choose the operator, whether the aircraft is on ground, any extra e-mail recipients and the shipping address, then tap Submit.",
                "Submitted samples are listed on the home screen with their stage, and the lab's recommendation appears there once the results are ready."));

        return faqs;
    }
}
