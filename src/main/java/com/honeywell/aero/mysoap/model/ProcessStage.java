/*
 * Defines a sample's process stages, each holding a colorCode string and a display label from
 * toString. lookup.fromCode maps integer server codes 1 to 7 to stages, and any other code falls
 * back to Unknown. InTransit is code 7 although it is declared first.
 */
package com.honeywell.aero.mysoap.model;

/**
 * <h1>Sample Process Stage</h1>
 * Represents process stage of a sample.
 */
public enum ProcessStage {
    InTransit("#1792E5"),
    Processing("#1792E5"),
    SOAPReview("#1792E5"),
    PSEReview("#1792E5"),
    CustomerNotification("#1792E5"),
    Complete("#D0021B"),
    Draft("#F6A623"),
    Unknown("#1792E5");

    private String colorCode;

    ProcessStage(String colorCode) {
        this.colorCode = colorCode;
    }

    @Override
    public String toString() {
        switch (this) {
            case InTransit:
                return "In Transit";
            case SOAPReview:
                return "SOAP Engineer Review";
            case PSEReview:
                return "PSE Review";
            case CustomerNotification:
                return "Customer Notification";
            case Processing:
                return "Processing";
            case Draft:
                return "Draft";
            case Complete:
                return "Complete";
            case Unknown:
                return "Unknown";
            default:
                return "";
        }
    }

    /**
     * A single shared Lookup instance; its private constructor means callers reach fromCode only
     * through this field.
     */
    public static final Lookup lookup = new Lookup();

    public static final class Lookup {
        /**
         * No code maps to Unknown directly; e.g. 0 and 8 both give Unknown.
         */
        public ProcessStage fromCode(int input) {
            switch (input) {
                case 1:
                    return ProcessStage.Processing;
                case 2:
                    return ProcessStage.SOAPReview;
                case 3:
                    return ProcessStage.PSEReview;
                case 4:
                    return ProcessStage.CustomerNotification;
                case 5:
                    return ProcessStage.Complete;
                case 6:
                    return ProcessStage.Draft;
                case 7:
                    return ProcessStage.InTransit;
                default:
                    return ProcessStage.Unknown;
            }
        }

        private Lookup() {
        }
    }
}
