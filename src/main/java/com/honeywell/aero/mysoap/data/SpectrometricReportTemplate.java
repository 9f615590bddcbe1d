/*
 * Holds one fixed HTML page for a spectrometric oil analysis sample form and hands it out through
 * a single shared object. The class builds its only instance when the class is initialised, and
 * the page text is set while that instance is constructed. As a result, getInstance followed by
 * getTemplate always yields the same unchanging string. The page has sample type, engine,
 * associated aircraft, MSP, sample, customer and courier sections, laid out as floated 40 and 60
 * percent columns inside a 960 pixel body. Callers fill it by substituting values for the
 * #-prefixed tokens; no code in this class performs that substitution.
 */
package com.honeywell.aero.mysoap.data;

/**
 * The template is a plain Java String, so it is immutable and can be read from any thread without
 * locking. Several tokens occur more than once. #Others, #ShipToFileAddress, #CourierService,
 * #TrackingNumber and #CustomerCompany reappear in spacer rows styled visibility: hidden. #LabCode
 * and #CustomerPostalCode appear three times each, and #OilHoursSinceNew twice. In every case the
 * visible copy comes first in the text. Replacing only the first match therefore fills the shown
 * field, while replacing every match also fills the hidden copies, which still take up space but
 * do not render.
 */
public class SpectrometricReportTemplate {

    /**
     * Returns the shared object without creating anything, so no null check or locking is needed
     * here. The instance field is declared below this method, but that order does not matter:
     * static fields are set during class initialisation, which the JVM finishes once, under its
     * own lock, before any static method body runs. Concurrent first callers therefore all see the
     * same fully built object.
     */
    public static SpectrometricReportTemplate getInstance() {
        // Because class initialisation completes before this line can execute, and the constructor
        // has no body that could fail, the value returned is the constructed object rather than
        // null.
        return instance;
    }

    /**
     * Created eagerly, at class initialisation rather than on first request, and marked final, so
     * it is assigned exactly once and cannot be replaced. Constructing it runs the template field
     * initialiser, which joins the long chain of string literals. Since every piece is a
     * compile-time constant, the compiler folds them into one constant string, and no
     * concatenation work is repeated per call.
     */
    private final static SpectrometricReportTemplate instance = new SpectrometricReportTemplate();

    /**
     * Being private, this constructor is reachable only from inside the class, so the eager static
     * instance is the only object normally created. Although its body is empty, the template field
     * initialiser still runs as part of it, before the body. This is why the template is already
     * set by the time getInstance can hand the object out.
     */
    private SpectrometricReportTemplate() {
    }

    // HTML report layout; the #-prefixed tokens mark the fields to be filled in.
    private final String template = "" +
            "Template:"+"<!DOCTYPE html>\n" +
            "<html>\n    <style>\n" +
            "        .InfoSpan{\n" +
            "            background: #FFEDEC; \n" +
            "            align-self: center;\n" +
            "            margin-top: 10px;\n\n        }\n\n" +
            "        .FirstItem {\n" +
            "            width: 50%;  \n" +
            "            float: left;\n" +
            "            padding-top: 10px;\n" +
            "        }\n\n" +
            "        .NextItem {\n" +
            "            width: 50%; \n" +
            "            float: left;\n" +
            "            padding-top: 5px;\n" +
            "        }\n\n" +
            "        .NextItem60 {\n" +
            "            width: 60%; \n" +
            "            float: left;\n" +
            "            padding-top: 5px;\n" +
            "        }\n\n\n" +
            "        .NextItem40 {\n" +
            "            width: 40%; \n" +
            "            float: left;\n" +
            "            padding-top: 5px;\n" +
            "        }\n" +
            "    </style>\n" +
            "    \n" +
            "<body style=\"width: 960px;\">\n\n" +
            "    <h2 align=\"center\">GoDirect SOAP</h2>\n" +
            "    <h2 align=\"center\">SPECTROMETRIC OIL ANALYSIS PROGRAM</h2>\n\n" +
            "    <hr  align=\"center\" width=\"960\">\n" +
            "    <div style=\"width: 100%;\">\n" +
            "    <div style=\"width: 40%; float: left;\">\n" +
            "            <span class=\"InfoSpan\">SAMPLE TYPE</span>\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"FirstItem\">\n" +
            "                        <label style=\"align-self: left; \">Sample Date:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"FirstItem\">\n" +
            "                            <label style=\"align-self: left; \">#SampleDate</label>\n" +
            "                    </div>\n" +
            "            </div>\n\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"NextItem\">\n" +
            "                        <label style=\"align-self: left; \">Kit Serial No.:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"NextItem\">\n" +
            "                            <label style=\"align-self: left; \">#KitSN</label>\n" +
            "                    </div>\n" +
            "            </div>\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"NextItem\">\n" +
            "                        <label style=\"align-self: left; \">Sample Type:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"NextItem\">\n" +
            "                            <label style=\"align-self: left; \">#SampleType</label>\n" +
            "                    </div>\n" +
            "            </div>\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"NextItem\">\n" +
            "                        <label style=\"align-self: left;padding-top: 5px; \">Model:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"NextItem\">\n" +
            "                            <label style=\"align-self: left; \">#model</label>\n" +
            "                    </div>\n" +
            "            </div>\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"NextItem\">\n" +
            "                        <label style=\"align-self: left; \">Type:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"NextItem\">\n" +
            "                            <label style=\"align-self: left; \">#Type</label>\n" +
            "                    </div>\n" +
            "            </div>\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"NextItem\">\n" +
            "                        <label style=\"align-self: left;visibility: hidden; \">Sample Date Hidden:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"NextItem\">\n" +
            "                            <label style=\"align-self: left; visibility: hidden;\">#SampleDateHidden</label>\n" +
            "                    </div>\n" +
            "            </div>\n            \n" +
            "    </div>\n\n" +
            "    <div style=\"width: 60%; float: right;\">\n" +
            "            <span class=\"InfoSpan\" align=\"center\">ENGINE</span>\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"FirstItem\">\n" +
            "                        <label style=\"align-self: left; \">TSN:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"FirstItem\">\n" +
            "                            <label style=\"align-self: left; \">#TSN</label>\n" +
            "                    </div>\n" +
            "            </div>\n\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"NextItem\">\n" +
            "                        <label style=\"align-self: left; \">TSO:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"NextItem\">\n" +
            "                            <label style=\"align-self: left; \">#TSO</label>\n" +
            "                    </div>\n" +
            "            </div>\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"NextItem\">\n" +
            "                        <label style=\"align-self: left; \">CSN (Cycles):</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"NextItem\">\n" +
            "                            <label style=\"align-self: left; \">#CSN</label>\n" +
            "                    </div>\n" +
            "            </div>\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"NextItem\">\n" +
            "                        <label style=\"align-self: left;padding-top: 5px; \">Engine Operational problems:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"NextItem\">\n" +
            "                            <label style=\"align-self: left; \">#EOP</label>\n" +
            "                    </div>\n" +
            "            </div>\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"NextItem\">\n" +
            "                        <label style=\"align-self: left; \">If others, please specify:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"NextItem\">\n" +
            "                            <label style=\"align-self: left; \">#Others</label>\n" +
            "                    </div>\n" +
            "            </div>\n            \n" +
            "            <div style=\"width:100%;\">\n" +
            "                <div class=\"NextItem\">\n" +
            "                    <label style=\"align-self: left; visibility: hidden; \">If others, please specify:</label>\n" +
            "                </div>\n" +
            "                <div class=\"NextItem\">\n" +
            "                    <label style=\"align-self: left;visibility: hidden; \">#Others</label>\n" +
            "                </div>\n" +
            "            </div>\n" +
            "\n" +
            "    </div>\n\n" +
            "</div>\n\n" +
            "<hr  align=\"center\" width=\"960\">\n\n" +
            "<div style=\"width: 100%;\">\n" +
            "        <div style=\"width: 40%; float: left;\">\n" +
            "            <span class=\"InfoSpan\" align=\"center\">ASSOCIATED AIRCRAFT</span>\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"FirstItem\">\n" +
            "                        <label style=\"align-self: left; \">Aircraft Model:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"FirstItem\">\n" +
            "                            <label style=\"align-self: left; \">#AircraftModel</label>\n" +
            "                    </div>\n" +
            "            </div>\n\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"NextItem\">\n" +
            "                        <label style=\"align-self: left; \">Aircraft S. No.:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"NextItem\">\n" +
            "                            <label style=\"align-self: left; \">#AircraftSerial</label>\n" +
            "                    </div>\n" +
            "            </div>\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"NextItem\">\n" +
            "                        <label style=\"align-self: left; \">Aircraft Tail No.:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"NextItem\">\n" +
            "                            <label style=\"align-self: left; \">#AircraftTail</label>\n" +
            "                    </div>\n" +
            "            </div>\n\n" +
            "            <span class=\"InfoSpan\" align=\"center\">MSP</span>\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"FirstItem\">\n" +
            "                        <label style=\"align-self: left; \">KIT replacement requested:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"FirstItem\">\n" +
            "                            <label style=\"align-self: left; \">#KitRequested</label>\n" +
            "                    </div>\n" +
            "            </div>\n\n" +
            "            <div style=\"width:100%;\">\n" +
            "                    <div class=\"NextItem\">\n" +
            "                        <label style=\"align-self: left; \">Ship to address on file:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"NextItem\">\n" +
            "                            <label style=\"align-self: left; \">#ShipToFileAddress</label>\n" +
            "                    </div>\n" +
            "            </div>\n            \n" +
            "            <div style=\"width:100%;\">\n" +
            "                <div class=\"NextItem\">\n" +
            "                    <label style=\"align-self: left;visibility: hidden; \">Ship to address on file:</label>\n" +
            "                </div>\n" +
            "                <div class=\"NextItem\">\n" +
            "                    <label style=\"align-self: left;visibility: hidden; \">#ShipToFileAddress</label>\n" +
            "                </div>\n" +
            "            </div>\n\n" +
            "            <div style=\"width:90%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                    <div class=\"FirstItem\">\n" +
            "                            <label style=\"align-self: left; text-decoration:underline \">Shipping Address:</label>\n" +
            "                    </div>\n" +
            "            </div>\n" +
            "            <div style=\"width:90%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                    <div class=\"FirstItem\">\n" +
            "                        <label style=\"align-self: left;\">#ShippingAddress</label>\n" +
            "                    </div>\n" +
            "            </div>\n\n" +
            "            <div style=\"width:90%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                    <div class=\"FirstItem\">\n" +
            "                            <label style=\"align-self: left; \">Postal Code:</label>\n" +
            "                        </div>\n" +
            "                        <div class=\"FirstItem\">\n" +
            "                                <label style=\"align-self: left; \">#PostalCode</label>\n" +
            "                        </div>\n" +
            "            </div>\n    \n\n" +
            "            <div style=\"width:90%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                <div class=\"NextItem\">\n" +
            "                        <label style=\"align-self: left;visibility: hidden; \">Fax:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"NextItem\">\n" +
            "                            <label style=\"align-self: left;visibility: hidden; \">#Fax</label>\n" +
            "                    </div>\n" +
            "            </div>\n            \n            \n        </div>\n\n" +
            "        <div style=\"width: 60%; float: right;\">\n" +
            "                <span class=\"InfoSpan\" align=\"center\">SAMPLE</span>\n" +
            "                <div style=\"width:100%;background: #F5F5F5;float: left;\">\n" +
            "                        <div class=\"FirstItem\">\n" +
            "                            <label style=\"align-self: left; text-decoration:underline\">Sample Kit Includes:</label>\n" +
            "                        </div>\n                        \n" +
            "                </div>\n" +
            "                <div style=\"width:100%;background: #F5F5F5;float: left;padding-top: 5px;\">\n" +
            "                       <div style=\"width:10%;background: #F5F5F5;float: left;\">\n" +
            "                            <input type=\"checkbox\" name=\"1\" value=\"false\">\n" +
            "                       </div>\n" +
            "                        <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                            <label style=\"align-self: left;\">Filter Sample:</label>\n" +
            "                        </div>\n" +
            "                        <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                                <label style=\"align-self: left;\">Engine Hours on the Filter:</label>\n" +
            "                        </div>\n" +
            "                        <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                                <label style=\"align-self: left;\">#EngineHours</label>\n" +
            "                        </div>\n                        \n" +
            "                </div>\n\n" +
            "                <div style=\"width:100%;background: #F5F5F5;float: left;padding-top: 5px;\">\n" +
            "                        <div style=\"width:10%;background: #F5F5F5;float: left;\">\n" +
            "                             <input type=\"checkbox\" name=\"2\" value=\"false\">\n" +
            "                        </div>\n" +
            "                         <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                             <label style=\"align-self: left;\">Oil Sample:</label>\n" +
            "                         </div>\n" +
            "                         <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                                 <label style=\"align-self: left;\">Oil Hours Since New:</label>\n" +
            "                        </div>\n" +
            "                        <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                                <label style=\"align-self: left;\">#OilHoursSinceNew</label>\n" +
            "                        </div>\n                         \n" +
            "                 </div>\n\n" +
            "                 <div style=\"width:100%;background: #F5F5F5;float: left;padding-top: 2px;\">\n" +
            "                        <div style=\"width:10%;background: #F5F5F5;float: left;visibility: hidden;\">\n" +
            "                             <input type=\"checkbox\" name=\"3\" value=\"false\">\n" +
            "                        </div>\n" +
            "                         <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;visibility: hidden;\">\n" +
            "                             <label style=\"align-self: left;\">Oil Sample:</label>\n" +
            "                         </div>\n" +
            "                         <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                                 <label style=\"align-self: left;\">OilAdded Since Last:</label>\n" +
            "                        </div>\n" +
            "                        <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                                <label style=\"align-self: left;\">#OilAddedSinceLast</label>\n" +
            "                        </div>\n                         \n" +
            "                 </div>\n\n" +
            "                 <div style=\"width:100%;background: #F5F5F5;float: left;padding-top: 2px;\">\n" +
            "                        <div style=\"width:10%;background: #F5F5F5;float: left;visibility: hidden;\">\n" +
            "                             <input type=\"checkbox\" name=\"4\" value=\"false\">\n" +
            "                        </div>\n" +
            "                         <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;visibility: hidden;\">\n" +
            "                             <label style=\"align-self: left;\">Oil Sample:</label>\n" +
            "                         </div>\n" +
            "                         <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                                 <label style=\"align-self: left;\">Oil Brand and Type:</label>\n" +
            "                        </div>\n" +
            "                        <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                                <label style=\"align-self: left;\">#OilBrandType</label>\n" +
            "                        </div>\n                         \n" +
            "                 </div>\n\n" +
            "                 <div style=\"width:100%;background: #F5F5F5;float: left;padding-top: 5px;\">\n" +
            "                        <div style=\"width:10%;background: #F5F5F5;float: left;\">\n" +
            "                             <input type=\"checkbox\" name=\"5\" value=\"false\">\n" +
            "                        </div>\n" +
            "                         <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                             <label style=\"align-self: left;\">Debris Sample:</label>\n" +
            "                         </div>\n" +
            "                         <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                                 <label style=\"align-self: left;\">Which sump is this from?:</label>\n" +
            "                        </div>\n" +
            "                        <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                                <label style=\"align-self: left;\">#DebrisSump</label>\n" +
            "                        </div>\n                         \n" +
            "                 </div>\n\n" +
            "                 <div style=\"width:100%;background: #F5F5F5;float: left;padding-top: 5px;\">\n" +
            "                        <div style=\"width:10%;background: #F5F5F5;float: left;visibility: hidden;\">\n" +
            "                             <input type=\"checkbox\" name=\"7\" value=\"false\">\n" +
            "                        </div>\n" +
            "                         <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;visibility: hidden;\">\n" +
            "                             <label style=\"align-self: left;\">Debris Sample:</label>\n" +
            "                         </div>\n" +
            "                         <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;visibility: hidden;\">\n" +
            "                                 <label style=\"align-self: left;\">Which sump is this from?:</label>\n" +
            "                        </div>\n" +
            "                        <div style=\"width:30%;background: #F5F5F5;border: 10px;float: left;visibility: hidden;\">\n" +
            "                                <label style=\"align-self: left;\">#OilHoursSinceNew</label>\n" +
            "                        </div>\n                         \n" +
            "                 </div>\n\n" +
            "                 <div style=\"width:100%;float: left;\">\n" +
            "                        <div class=\"NextItem40\">\n" +
            "                                <label style=\"align-self: left; \">Special Requests:</label>\n" +
            "                        </div>\n" +
            "                        <div class=\"NextItem60\">\n" +
            "                                <label style=\"align-self: left; \">#SpecialRequests</label>\n" +
            "                        </div>\n                        \n" +
            "                </div>\n\n" +
            "                <div style=\"width:100%;float: left;\">\n" +
            "                        <div class=\"NextItem40\">\n" +
            "                                <label style=\"align-self: left; \">Other Comments:</label>\n" +
            "                        </div>\n" +
            "                        <div class=\"NextItem60\">\n" +
            "                                <label style=\"align-self: left; \">#OtherComments</label>\n" +
            "                        </div>\n                        \n" +
            "                </div>\n\n" +
            "                <div style=\"width:100%;float: left;\">\n" +
            "                        <div class=\"NextItem40\">\n" +
            "                                <label style=\"align-self: left; \">Lab Code:</label>\n" +
            "                        </div>\n" +
            "                        <div class=\"NextItem60\">\n" +
            "                                <label style=\"align-self: left; \">#LabCode</label>\n" +
            "                        </div>\n                        \n" +
            "                </div>\n" +
            "                <div style=\"width:100%;float: left;\">\n" +
            "                    <div class=\"NextItem40\">\n" +
            "                        <label style=\"align-self: left; visibility: hidden;\">Lab Code:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"NextItem60\">\n" +
            "                        <label style=\"align-self: left; visibility: hidden;\">#LabCode</label>\n" +
            "                    </div>\n                    \n" +
            "                </div>\n\n        \n" +
            "        </div>\n        \n" +
            "</div>\n\n\n" +
            "<div style=\"width:100%;float: left;\">\n" +
            "    <div class=\"NextItem40\">\n" +
            "        <label style=\"align-self: left; visibility: hidden;\">Lab Code:</label>\n" +
            "    </div>\n" +
            "    <div class=\"NextItem60\">\n" +
            "        <label style=\"align-self: left; visibility: hidden;\">#LabCode</label>\n" +
            "    </div>\n    \n" +
            "</div>\n" +
            "<hr  align=\"center\" width=\"960\">\n" +
            "<span class=\"InfoSpan\" align=\"center\">CUSTOMER</span>\n" +
            "<div style=\"width:100%;\">\n" +
            "        <div style=\"width: 40%; float: left;\">\n" +
            "                <div style=\"width:100%;\">\n" +
            "                        <div class=\"FirstItem\">\n" +
            "                                <label style=\"align-self: left; \">Company:</label>\n" +
            "                        </div>\n" +
            "                        <div class=\"FirstItem\">\n" +
            "                                <label style=\"align-self: left; \">#CustomerCompany</label>\n" +
            "                        </div>\n" +
            "                </div>\n                \n" +
            "                <div style=\"width:100%;\">\n" +
            "                    <div class=\"FirstItem\">\n" +
            "                        <label style=\"align-self: left;visibility: hidden; \">Company:</label>\n" +
            "                    </div>\n" +
            "                    <div class=\"FirstItem\">\n" +
            "                        <label style=\"align-self: left; visibility: hidden;\">#CustomerCompany</label>\n" +
            "                    </div>\n" +
            "                </div>\n\n" +
            "                <div style=\"width:90%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                        <div class=\"FirstItem\">\n" +
            "                                <label style=\"align-self: left; text-decoration:underline \">Address:</label>\n" +
            "                        </div>\n" +
            "                </div>\n" +
            "                <div style=\"width:90%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                        <div class=\"FirstItem\">\n" +
            "                            <label style=\"align-self: left;\">#CustomerAddress</label>\n" +
            "                        </div>\n" +
            "                </div>\n    \n" +
            "                <div style=\"width:90%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                        <div class=\"FirstItem\">\n" +
            "                                <label style=\"align-self: left; \">City:</label>\n" +
            "                            </div>\n" +
            "                            <div class=\"FirstItem\">\n" +
            "                                    <label style=\"align-self: left; \">#CustomerCity</label>\n" +
            "                            </div>\n" +
            "                </div>\n" +
            "                <div style=\"width:90%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                        <div class=\"NextItem\">\n" +
            "                                <label style=\"align-self: left; \">State:</label>\n" +
            "                            </div>\n" +
            "                            <div class=\"NextItem\">\n" +
            "                                    <label style=\"align-self: left; \">#State</label>\n" +
            "                            </div>\n" +
            "                </div>\n" +
            "                <div style=\"width:90%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                        <div class=\"NextItem\">\n" +
            "                                <label style=\"align-self: left; \">Country:</label>\n" +
            "                            </div>\n" +
            "                            <div class=\"NextItem\">\n" +
            "                                    <label style=\"align-self: left; \">#CustomerCountry</label>\n" +
            "                            </div>\n" +
            "                </div>\n\n" +
            "                <div style=\"width:90%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                        <div class=\"NextItem\">\n" +
            "                                <label style=\"align-self: left; \">Postal Code:</label>\n" +
            "                            </div>\n" +
            "                            <div class=\"NextItem\">\n" +
            "                                    <label style=\"align-self: left; \">#CustomerPostalCode</label>\n" +
            "                            </div>\n" +
            "                </div>\n\n" +
            "                <div style=\"width:90%;background: #F5F5F5;border: 10px;float: left;\">\n" +
            "                        <div class=\"NextItem\">\n" +
            "                                <label style=\"align-self: left;visibility: hidden; \">Postal Code:</label>\n" +
            "                            </div>\n" +
            "                            <div class=\"NextItem\">\n" +
            "                                    <label style=\"align-self: left;visibility: hidden; \">#CustomerPostalCode</label>\n" +
            "                            </div>\n" +
            "                </div>\n\n" +
            "                <div style=\"width:90%;border: 10px;float: left;\">\n" +
            "                        <div class=\"NextItem\">\n" +
            "                                <label style=\"align-self: left;visibility: hidden; \">Postal Code:</label>\n" +
            "                            </div>\n" +
            "                            <div class=\"NextItem\">\n" +
            "                                    <label style=\"align-self: left;visibility: hidden; \">#CustomerPostalCode</label>\n" +
            "                            </div>\n" +
            "                </div>\n        \n" +
            "        </div>\n\n" +
            "        <div style=\"width: 60%; float: right;\">\n" +
            "                <div style=\"width:100%;float: left;\">\n" +
            "                        <div class=\"NextItem40\">\n" +
            "                                <label style=\"align-self: left; \">Contact Name:</label>\n" +
            "                        </div>\n" +
            "                        <div class=\"NextItem60\">\n" +
            "                                <label style=\"align-self: left; \">#ContactName</label>\n" +
            "                        </div>\n                        \n" +
            "                </div>\n\n" +
            "                <div style=\"width:100%;float: left;\">\n" +
            "                        <div class=\"NextItem40\">\n" +
            "                                <label style=\"align-self: left; \">Email ID:</label>\n" +
            "                        </div>\n" +
            "                        <div class=\"NextItem60\">\n" +
            "                                <label style=\"align-self: left; \">#EmailID</label>\n" +
            "                        </div>\n                        \n" +
            "                </div>\n\n" +
            "                <div style=\"width:100%;float: left;\">\n" +
            "                        <div class=\"NextItem40\">\n" +
            "                                <label style=\"align-self: left; \">Tel No:</label>\n" +
            "                        </div>\n" +
            "                        <div class=\"NextItem60\">\n" +
            "                                <label style=\"align-self: left; \">#TelNo</label>\n" +
            "                        </div>\n                        \n" +
            "                </div>\n\n" +
            "<!--                <div style=\"width:100%;float: left;\">-->\n" +
            "<!--                        <div class=\"NextItem40\">-->\n" +
            "<!--                                <label style=\"align-self: left; \">Fax No:</label>-->\n" +
            "<!--                        </div>-->\n" +
            "<!--                        <div class=\"NextItem60\">-->\n" +
            "<!--                                <label style=\"align-self: left; \">#FaxN0</label>-->\n" +
            "<!--                        </div>-->\n" +
            "<!--                        -->\n" +
            "<!--                </div>-->\n\n" +
            "                <div style=\"width:100%;float: left;\">\n" +
            "                        <div class=\"NextItem40\">\n" +
            "                                <label style=\"align-self: left; \">Operator:</label>\n" +
            "                        </div>\n" +
            "                        <div class=\"NextItem60\">\n" +
            "                                <label style=\"align-self: left; \">#Operator</label>\n" +
            "                        </div>\n                        \n" +
            "                </div>\n" +
            "<!--                <div style=\"width:100%;float: left;\">-->\n" +
            "<!--                        <div class=\"NextItem40\">-->\n" +
            "<!--                                <label style=\"align-self: left; \">Operator's Email:</label>-->\n" +
            "<!--                        </div>-->\n" +
            "<!--                        <div class=\"NextItem60\">-->\n" +
            "<!--                                <label style=\"align-self: left; \">#OperatorEmail</label>-->\n" +
            "<!--                        </div>-->\n" +
            "<!--                        -->\n" +
            "<!--                </div>-->\n        \n        \n" +
            "        </div>\n        \n\n" +
            "</div>\n\n" +
            "<hr  align=\"center\" width=\"960\">\n" +
            "<span class=\"InfoSpan\" align=\"center\">COURIER DETAILS</span>\n" +
            "<div style=\"width:100%;\">\n" +
            "        <div style=\"width: 40%; float: left;\">\n" +
            "                <div style=\"width:100%;float: left;\">\n" +
            "                        <div class=\"NextItem40\">\n" +
            "                                <label style=\"align-self: left; \">Courier Service:</label>\n" +
            "                        </div>\n" +
            "                        <div class=\"NextItem60\">\n" +
            "                                <label style=\"align-self: left; \">#CourierService</label>\n" +
            "                        </div>\n                        \n" +
            "                </div>\n\n" +
            "                <div style=\"width:100%;float: left;\">\n" +
            "                        <div class=\"NextItem40\">\n" +
            "                                <label style=\"align-self: left;visibility: hidden; \">Courier Service:</label>\n" +
            "                        </div>\n" +
            "                        <div class=\"NextItem60\">\n" +
            "                                <label style=\"align-self: left; visibility: hidden;\">#CourierService</label>\n" +
            "                        </div>\n                        \n" +
            "                </div>\n        </div>\n\n" +
            "        <div style=\"width: 60%; float: left;\">\n" +
            "                <div style=\"width:100%;float: left;\">\n" +
            "                        <div class=\"NextItem40\">\n" +
            "                                <label style=\"align-self: left; \">Tracking Number:</label>\n" +
            "                        </div>\n" +
            "                        <div class=\"NextItem60\">\n" +
            "                                <label style=\"align-self: left; \">#TrackingNumber</label>\n" +
            "                        </div>\n                        \n" +
            "                </div>\n\n" +
            "                <div style=\"width:100%;float: left;\">\n" +
            "                        <div class=\"NextItem40\">\n" +
            "                                <label style=\"align-self: left; visibility: hidden;\">Tracking Number:</label>\n" +
            "                        </div>\n" +
            "                        <div class=\"NextItem60\">\n" +
            "                                <label style=\"align-self: left; visibility: hidden;\">#TrackingNumber</label>\n" +
            "                        </div>\n                        \n" +
            "                </div>\n        \n" +
            "        </div>\n" +
            "</div>\n\n" +
            "<hr  align=\"center\" width=\"960\">\n\n\n\n\n    \n\n" +
            "</body>\n" +
            "</html>\n";

    /**
     * Returns the same String reference on every call; callers that substitute values get a new
     * string and leave this one unchanged. The text starts with the literal prefix Template: ahead
     * of <!DOCTYPE html>, so those characters are part of the returned value. The CSS hex colours
     * #FFEDEC and #F5F5F5 also begin with #, so a substitution that matched any #-word would alter
     * the styles as well. Note too that #SampleDate is a prefix of #SampleDateHidden. For example,
     * replacing every #SampleDate with 01-02 also turns the hidden label into 01-02Hidden.
     */
    public String getTemplate(){
        // The Sample section holds checkboxes named 1, 2, 3, 4, 5 and 7, each with value false and
        // no checked attribute. None carries a token, so they render unchecked unless a caller
        // edits that markup directly. Boxes 3, 4 and 7 sit in rows whose cells are hidden and
        // serve only as spacing. The Fax No and Operator's Email rows, with #FaxN0 and
        // #OperatorEmail, sit inside HTML comments, so filling them shows nothing. Because
        // #Operator is a prefix of #OperatorEmail, replacing every #Operator also rewrites that
        // commented-out text.
        return template;
    }
}
