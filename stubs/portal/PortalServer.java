/*
 * A replacement of the app's portal server for local runs and tests. It is NOT the real service: it keeps
 * everything in memory, computes its answers from the requests it has seen plus reference-data.txt, and only
 * speaks the subset of the protocol that the app's request and response classes use. JDK only
 * (com.sun.net.httpserver), Java 8 language level.
 */
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves both app hosts (gateway and api) on one base URL: /oauth/accesstoken and /V1|V2/portal/mysoap/...
 * Every portal reply is HTTP 200 with {"responseCode", "responseMessage", "responseValue"}; 1 = success,
 * 0 = failure (the app toasts the message).
 */
public final class PortalServer {

    private static volatile long tokenLifetimeSeconds = 3600;
    private static volatile long stageStepSeconds = 60;

    /** Lifetime of tokens issued from now on (also sent as expires_in). Lets tests make tokens expire. */
    public static void setTokenLifetimeSeconds(long seconds) { tokenLifetimeSeconds = seconds; }

    /**
     * A submitted sample moves In Transit(7) -> Processing(1) -> SOAP review(2) -> PSE review(3) ->
     * Customer notification(4) -> Complete(5), one stage per this many seconds after SUBMIT. 0 = stays In Transit.
     */
    public static void setStageStepSeconds(long seconds) { stageStepSeconds = seconds; }

    static final String DATA_FILE = "reference-data.txt";
    private static final Pattern PORTAL_PATH = Pattern.compile("^/V\\d+/portal/mysoap/([A-Za-z]+)$");
    private static final String[] REC_TEXT = {"N", "NORMAL", "R", "RESAMPLE-CONTINUE", "W", "RESAMPLE-AWAIT RESULTS",
            "S", "RESAMPLE IMMEDIATELY", "C", "INSPECT PER COMMENTS", "I", "INSPECT"};
    private static final String[] ITEM_NAMES = {"1", "oil", "2", "filter", "8", "debris", "4", "water content check",
            "7", "flash point check"};
    private static final String[] PROBLEM_NAMES = {"2", "filter clogging", "3", "oil pressure", "4", "chip detector",
            "5", "vibration", "6", "other problems"};

    private final HttpServer http;
    private final ExecutorService pool;
    private final Ref ref;
    private final Object lock = new Object();
    private final SecureRandom random = new SecureRandom();
    // All state below is guarded by lock.
    private final Map<String, Long> tokens = new HashMap<String, Long>();           // token -> expiry ms
    private final Map<String, Sample> samples = new LinkedHashMap<String, Sample>(); // kit -> draft/submitted
    private final Map<String, TreeMap<Integer, Image>> images = new HashMap<String, TreeMap<Integer, Image>>();
    private final Set<String> generatedKits = new HashSet<String>();
    private int nextImageId = 1, nextSampleId = 100001, nextKitNo = 1;

    static final class Sample {
        String kit, sampleId, deviceKey = "", rec = "";
        Map<String, String> f = new HashMap<String, String>(); // the form fields of the last SAVE/SUBMIT
        boolean submitted;
        long updated, submittedAt;
    }

    static final class Image {
        final int id; final String name, type; final byte[] bytes, thumb;
        Image(int id, String name, String type, byte[] bytes) {
            this.id = id; this.name = name; this.type = type; this.bytes = bytes; this.thumb = thumbnail(bytes);
        }
    }

    static final class Part { String name, filename, type; byte[] data; }

    // ------------------------------------------------------------------ lifecycle

    private PortalServer(int port) throws IOException {
        ref = Ref.load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "portal-stub"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with empty state. */
    public static PortalServer start(int port) {
        try {
            return new PortalServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() { return http.getAddress().getPort(); }

    public String getBaseUrl() { return "http://127.0.0.1:" + getPort() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Makes every token handed out so far invalid (the next portal call gets "Invalid Access Token"). */
    public void expireTokens() { synchronized (lock) { tokens.clear(); } }

    /** The form fields the kit's sample was last saved or submitted with, or null when the kit has none. */
    public Map<String, String> fields(String kit) {
        synchronized (lock) { Sample s = samples.get(kit); return s == null ? null : new HashMap<String, String>(s.f); }
    }

    public static void main(String[] args) throws InterruptedException {
        PortalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getBaseUrl());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> q = decodePairs(ex.getRequestURI().getRawQuery(), false);
            // Volley form bodies are URLEncoder-encoded, so there '+' is a space; in the URL it is a literal '+'.
            Map<String, String> form = ctype.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")
                    ? decodePairs(new String(body, StandardCharsets.ISO_8859_1), true) : new HashMap<String, String>();
            synchronized (lock) {
                reply = route(ex, ex.getRequestURI().getRawPath(), q, form, body, ctype);
            }
        } catch (Exception e) {
            reply = envelope(0, "Server error: " + e, null);
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String route(HttpExchange ex, String path, Map<String, String> q, Map<String, String> form,
                         byte[] body, String ctype) {
        path = path.replaceAll("/+$", "");
        if (path.equals("/oauth/accesstoken")) return token(ex.getRequestHeaders().getFirst("Authorization"), q);
        Matcher m = PORTAL_PATH.matcher(path);
        if (!m.matches()) return envelope(0, "Unknown endpoint: " + path, null);
        if (!bearerValid(ex.getRequestHeaders().getFirst("Authorization"))) return envelope(0, "Invalid Access Token", null);
        Map<String, String> all = new HashMap<String, String>(q);
        all.putAll(form);
        switch (m.group(1)) {
            case "equipmentHierarchy": return envelope(1, "Success", ref.hierarchyJson());
            case "oilCodes": return envelope(1, "Success", ref.oilCodesJson());
            case "labLocations": return envelope(1, "Success", ref.labsJson());
            case "mySoapSamples": return sampleList(all);
            case "mySoapSample": return q.containsKey("operation") ? saveOrSubmit(q.get("operation"), form) : lookup(all);
            case "sampleAdditionalInfo": return labComments(all);
            case "systemGeneratedKitNo": return envelope(1, "Success", obj("kitNo", newKitNo()));
            case "basicEngineDetails": return engineDetails(all);
            case "mspDetails": return msp(all);
            case "image":
                if (ctype.toLowerCase(Locale.ROOT).startsWith("multipart/")) return upload(body, ctype);
                if (q.containsKey("imgId")) return download(q);
                return envelope(0, "Expected a multipart upload or an imgId query", null);
            default: return envelope(0, "Unknown endpoint: " + path, null);
        }
    }

    // ------------------------------------------------------------------ OAuth token

    /** Hands out a random bearer token for any non-empty Basic credential. No envelope, as the app expects. */
    private String token(String auth, Map<String, String> q) {
        // Any non-empty Basic value passes and is never decoded or compared, and errors go out
        // with status 200; an OAuth 2.0 token endpoint authenticates the client and answers such
        // errors with status 400.
        if (auth == null || !auth.startsWith("Basic ") || auth.substring(6).trim().isEmpty())
            return json(obj("error", "invalid_client", "error_description", "Basic credentials required"));
        if (!"client_credentials".equals(q.get("grant_type")))
            return json(obj("error", "unsupported_grant_type", "error_description", "grant_type must be client_credentials"));
        byte[] raw = new byte[24];
        random.nextBytes(raw);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(raw);
        long life = tokenLifetimeSeconds;
        tokens.put(token, System.currentTimeMillis() + life * 1000);
        return json(obj("access_token", token, "token_type", "Bearer", "expires_in", String.valueOf(life)));
    }

    private boolean bearerValid(String auth) {
        if (auth == null || !auth.startsWith("Bearer ")) return false;
        long now = System.currentTimeMillis();
        tokens.values().removeIf(expiry -> expiry <= now);
        return tokens.containsKey(auth.substring(7).trim());
    }

    // ------------------------------------------------------------------ samples

    /**
     * mySoapSample?operation=SAVE|SUBMIT. SAVE creates or replaces the kit's draft (stage 6) with the form fields;
     * SUBMIT does the same and marks it submitted (In Transit). A submitted kit can no longer be saved.
     * An empty (or "null") deviceKey gets a new key, returned with newKey=true; otherwise newKey=false.
     */
    private String saveOrSubmit(String operation, Map<String, String> form) {
        String op = operation.toUpperCase(Locale.ROOT);
        String kit = trim(form.get("sampleKitNo"));
        String dk = trim(form.get("deviceKey"));
        if (!op.equals("SAVE") && !op.equals("SUBMIT"))
            return envelope(0, "Unknown operation: " + operation, obj("newKey", false, "deviceKey", dk));
        if (kit.isEmpty()) return envelope(0, "sampleKitNo is required", obj("newKey", false, "deviceKey", dk));
        Sample s = samples.get(kit);
        if (s != null && s.submitted)
            return envelope(0, "The sample for kit " + kit + " has already been submitted", obj("newKey", false, "deviceKey", dk));
        boolean newKey = dk.isEmpty() || dk.equalsIgnoreCase("null");
        if (newKey) dk = String.format(Locale.ROOT, "DK%012X", random.nextLong() & 0xFFFFFFFFFFFFL);
        if (s == null) {
            s = new Sample();
            s.kit = kit;
            s.sampleId = String.valueOf(nextSampleId++);
            samples.put(kit, s);
        }
        s.f = new HashMap<String, String>(form);
        s.deviceKey = dk;
        s.updated = System.currentTimeMillis();
        TreeMap<Integer, Image> imgs = images.get(kit);
        for (Integer id : ids(form.get("deletedImageIds"))) if (imgs != null) imgs.remove(id);
        if (op.equals("SUBMIT")) {
            s.submitted = true;
            s.submittedAt = s.updated;
            s.rec = recommend(s.f);
        }
        return envelope(1, op.equals("SAVE") ? "Sample saved as draft" : "Sample submitted", obj("newKey", newKey, "deviceKey", dk));
    }

    /**
     * Kit lookup: a kit without a stored sample is fresh ({kitAvailable:true}); a submitted one answers
     * {kitAvailable:false, sample:null}; a draft answers {kitAvailable:false, sample:{...}} (DraftSampleResponse).
     */
    private String lookup(Map<String, String> p) {
        String kit = trim(p.get("sampleKitNo"));
        if (kit.isEmpty()) return envelope(0, "sampleKitNo is required", null);
        Sample s = samples.get(kit);
        if (s == null) return envelope(1, "Kit is available", obj("kitAvailable", true, "sample", null));
        if (s.submitted) return envelope(1, "Sample already submitted", obj("kitAvailable", false, "sample", null));
        return envelope(1, "Draft sample found", obj("kitAvailable", false, "sample", draftJson(s)));
    }

    private Map<String, Object> draftJson(Sample s) {
        Map<String, String> f = s.f;
        List<Object> pics = new ArrayList<Object>();
        TreeMap<Integer, Image> imgs = images.get(s.kit);
        if (imgs != null) for (Image im : imgs.values())
            pics.add(obj("imageId", im.id, "imageFileName", im.name, "thumbnail", Base64.getEncoder().encodeToString(im.thumb)));
        Map<String, Object> d = obj("sampleImageDetails", pics);
        for (String k : new String[]{"sampleType", "sampleKitNo", "firstName", "lastName"}) d.put(k, f.get(k));
        d.put("updateDate", listDate(s.updated));
        d.put("engineType", intOrNull(f.get("engineType")));
        d.put("engineModel", intOrNull(f.get("engineModel")));
        for (String k : new String[]{"engineSerialNum", "aircraftType", "aircraftSerialNumber", "aircraftTailNumber",
                "tsn", "tso", "labCode", "csn"}) d.put(k, f.get(k));
        d.put("engineOperationalProbs", idObjects(f.get("engineOperationalProbs")));
        d.put("engineOperationProbsOthers", f.get("engineOperationProbsOthers"));
        d.put("sampleKitIncludes", idObjects(f.get("sampleKitIncludes")));
        d.put("specialRequests", idObjects(f.get("specialRequests")));
        for (String k : new String[]{"filterHrs", "oilAdded", "oilHrs"}) d.put(k, f.get(k));
        d.put("oilCode", intOrNull(f.get("oilCode")));
        d.put("debrisSump", f.get("debrisSump"));
        d.put("maintenancePerformed", f.get("maintenancePerformed"));
        d.put("processStage", 6);
        for (String k : new String[]{"kitReplacementRequest", "shipToAddrOnFile", "aog", "isOperator", "otherComments",
                "operator", "courierService", "trackingNumber"}) d.put(k, f.get(k));
        List<Object> mails = null;
        if (!trim(f.get("onBehalfOfMailIds")).isEmpty()) {
            mails = new ArrayList<Object>();
            for (String m : f.get("onBehalfOfMailIds").split("[;,]")) if (!m.trim().isEmpty()) mails.add(obj("id", m.trim()));
        }
        d.put("onBehalfOfMailIds", mails);
        d.put("sampleDate", f.get("sampleDate"));
        d.put("spareEquipment", f.get("spareEquipment"));
        Map<String, Object> addr = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"company", "addrLine1Txt", "addrLine2Txt", "cityNm", "zipCd", "stateNm", "country"})
            addr.put(k, f.get("shippingDetails.address." + k));
        d.put("shippingDetails", obj("address", addr));
        return d;
    }

    /**
     * mySoapSamples: the request's device key's samples (sampleOrigin "Device") plus the samples of the same
     * company (case-insensitive) saved under another device key (sampleOrigin "Organization"), newest first.
     * processStageFlag s = submitted only, d = drafts only, anything else = all.
     */
    private String sampleList(Map<String, String> p) {
        String dk = trim(p.get("deviceKey")), company = trim(p.get("company")), flag = trim(p.get("processStageFlag"));
        long now = System.currentTimeMillis();
        List<Sample> sorted = new ArrayList<Sample>(samples.values());
        Collections.sort(sorted, (a, b) -> Long.compare(b.updated, a.updated));
        List<Object> list = new ArrayList<Object>();
        for (Sample s : sorted) {
            boolean own = !dk.isEmpty() && dk.equals(s.deviceKey);
            boolean org = !own && !company.isEmpty() && !company.equalsIgnoreCase("null") && company.equalsIgnoreCase(trim(s.f.get("company")));
            int stage = stage(s, now);
            if ((!own && !org) || (flag.equals("s") && stage == 6) || (flag.equals("d") && stage != 6)) continue;
            String type = trim(s.f.get("sampleType"));
            list.add(obj("engineSerialNo", trim(s.f.get("engineSerialNum")),
                    "updateDate", listDate(s.submitted ? s.submittedAt : s.updated),
                    "processStage", stage,
                    "sampleType", type.isEmpty() ? "Unknown" : type,
                    "firstName", trim(s.f.get("firstName")), "lastName", trim(s.f.get("lastName")),
                    "sampleOrigin", own ? "Device" : "Organization",
                    "sampleId", s.sampleId, "sampleKitNo", s.kit,
                    "recommendation", stage == 5 ? s.rec : ""));
        }
        return envelope(1, "Success", obj("equipmentHierarchyVersion", ref.version("equipmentHierarchy"),
                "oilCodesVersion", ref.version("oilCodes"), "labLocationsVersion", ref.version("labLocations"),
                "samples", list));
    }

    /**
     * sampleAdditionalInfo: finds the sample by kit (else by sampleId). Lab comments, the recommending lab and
     * the recommendation text exist only once the sample is Complete (stage 5); before that they are "".
     */
    private String labComments(Map<String, String> p) {
        String kit = trim(p.get("sampleKitNo")), id = trim(p.get("sampleId"));
        Sample s = kit.isEmpty() ? null : samples.get(kit);
        if (s == null && !id.isEmpty()) for (Sample c : samples.values()) if (c.sampleId.equals(id)) s = c;
        if (s == null) return envelope(0, "No sample found for this kit number or sample id", null);
        if (stage(s, System.currentTimeMillis()) != 5)
            return envelope(1, "No lab comments yet", obj("labComments", "", "rcmdProvidedByUser", "", "rcmdText", ""));
        Map<String, String> f = s.f;
        StringBuilder c = new StringBuilder("Kit " + s.kit + ", engine " + trim(f.get("engineSerialNum")) + ": analysed ");
        c.append(names(ITEM_NAMES, f.get("sampleKitIncludes") + "," + trim(f.get("specialRequests")), "no kit items"));
        c.append("; reported problems: ").append(names(PROBLEM_NAMES, f.get("engineOperationalProbs"), "none")).append('.');
        if (!trim(f.get("engineOperationProbsOthers")).isEmpty()) c.append(" Note: ").append(f.get("engineOperationProbsOthers"));
        String lab = trim(f.get("labCode"));
        return envelope(1, "Success", obj("labComments", c.toString(),
                "rcmdProvidedByUser", lab.isEmpty() ? "" : "Lab " + lab, "rcmdText", lookup(REC_TEXT, s.rec)));
    }

    /**
     * Recommendation given when a sample completes: chip detector reported -> I (inspect); any other problem
     * (besides 1 = none) -> C (inspect per comments); debris sample included -> R (resample, continue); else N.
     */
    static String recommend(Map<String, String> f) {
        Set<Integer> probs = new HashSet<Integer>(ids(f.get("engineOperationalProbs")));
        if (probs.contains(4)) return "I";
        probs.remove(1);
        if (!probs.isEmpty()) return "C";
        return ids(f.get("sampleKitIncludes")).contains(8) ? "R" : "N";
    }

    private static int stage(Sample s, long now) {
        if (!s.submitted) return 6;
        long step = stageStepSeconds;
        if (step <= 0) return 7;
        int[] seq = {7, 1, 2, 3, 4, 5};
        return seq[(int) Math.min(5, (now - s.submittedAt) / (step * 1000))];
    }

    /**
     * A new kit number for kits without a QR code. The app checks kit numbers with ^[a-zA-Z][a-zA-Z0-9]{5,10}$
     * (ScanKitActivity), so this hands out "SG" + 8 digits (10 characters), skipping any kit already known.
     */
    private String newKitNo() {
        String kit;
        do kit = String.format(Locale.ROOT, "SG%08d", nextKitNo++);
        while (samples.containsKey(kit) || images.containsKey(kit) || generatedKits.contains(kit));
        generatedKits.add(kit);
        return kit;
    }

    // ------------------------------------------------------------------ engines

    /**
     * basicEngineDetails. Rule for a "recognised" serial number (validSerialNumber, which the app reads as
     * BasicEngineDetails.validSerialNumber): the (engine type, ESN) pair is listed in reference-data.txt ("engine" lines) or
     * a sample for that type and ESN has been SUBMITTED here. The ESN is compared case-insensitively after the
     * app's own rule: a leading P is dropped unless the type is 1066. The previous sample (date, recommendation,
     * TSN/TSO, kit items) is the latest submitted one here, else the data file line. Unrecognised serials get
     * validSerialNumber=false and empty history.
     */
    private String engineDetails(Map<String, String> p) {
        Integer type = intOrNull(p.get("engineType"));
        String esn = trim(p.get("engineSerialNumber")).toUpperCase(Locale.ROOT);
        if (type == null || esn.isEmpty()) return envelope(0, "engineType and engineSerialNumber are required", null);
        if (type != 1066 && esn.startsWith("P")) esn = esn.substring(1);
        Sample prev = null;
        for (Sample s : samples.values())
            if (s.submitted && type.equals(intOrNull(s.f.get("engineType")))
                    && esn.equalsIgnoreCase(trim(s.f.get("engineSerialNum"))) && (prev == null || s.submittedAt > prev.submittedAt))
                prev = s;
        String[] known = ref.engines.get(type + "|" + esn);
        String date = null, rec = null;
        int tsn = 0, tso = 0;
        List<Object> analysis = new ArrayList<Object>();
        if (prev != null) {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(prev.submittedAt));
            rec = stage(prev, System.currentTimeMillis()) == 5 ? prev.rec : null;
            tsn = hours(prev.f.get("tsn"));
            tso = hours(prev.f.get("tso"));
            analysis = idObjects(prev.f.get("sampleKitIncludes") + "," + trim(prev.f.get("specialRequests")));
        } else if (known != null) {
            date = emptyToNull(known[3]);
            rec = emptyToNull(known[4]);
            tsn = hours(known[5]);
            tso = hours(known[6]);
            analysis = idObjects(known[7]);
        }
        return envelope(1, "Success", obj("validSerialNumber", prev != null || known != null,
                "previousSampleReceivedDate", date, "previousSampleRcmdCd", rec, "tsn", tsn, "tso", tso,
                "tsoApplicable", ref.tsoTypes.contains(type), "soapAnalysis", analysis));
    }

    /** mspDetails: "YES" when the ESN (with or without a leading P) or the engine type name has an msp line, else "NO". */
    private String msp(Map<String, String> p) {
        String esn = trim(p.get("engineSerialNum")).toUpperCase(Locale.ROOT);
        String type = trim(p.get("engineType")).toUpperCase(Locale.ROOT);
        if (esn.isEmpty() && type.isEmpty()) return envelope(0, "engineType or engineSerialNum is required", null);
        boolean on = ref.msp.contains(esn) || ref.msp.contains(type) || (esn.startsWith("P") && ref.msp.contains(esn.substring(1)));
        return envelope(1, "Success", obj("mspStatus", on ? "YES" : "NO"));
    }

    // ------------------------------------------------------------------ images

    /** Multipart upload: text part sampleKitNo plus file part imageMPF (or any file part). New image id per upload. */
    private String upload(byte[] body, String ctype) {
        Map<String, Part> parts = multipart(body, ctype);
        Part kitPart = parts.get("sampleKitNo");
        Part file = parts.get("imageMPF");
        if (file == null) for (Part pt : parts.values()) if (pt.filename != null) file = pt;
        String kit = kitPart == null ? "" : trim(new String(kitPart.data, StandardCharsets.UTF_8));
        if (kit.isEmpty() || kit.equalsIgnoreCase("null")) return envelope(0, "sampleKitNo is required", null);
        if (file == null || file.data.length == 0) return envelope(0, "imageMPF is required", null);
        Image im = new Image(nextImageId++, file.filename == null ? "image" : file.filename,
                file.type == null ? "application/octet-stream" : file.type, file.data);
        TreeMap<Integer, Image> kitImages = images.get(kit);
        if (kitImages == null) images.put(kit, kitImages = new TreeMap<Integer, Image>());
        kitImages.put(im.id, im);
        return envelope(1, "Image uploaded", obj("imageId", im.id, "sampleKitNo", kit));
    }

    /** image?sampleKitNo=&imgId= : the stored bytes as one Base64 string in responseValue. */
    private String download(Map<String, String> q) {
        Integer id = intOrNull(q.get("imgId"));
        TreeMap<Integer, Image> kitImages = images.get(trim(q.get("sampleKitNo")));
        Image im = id == null || kitImages == null ? null : kitImages.get(id);
        if (im == null) return envelope(0, "Image not found", null);
        return envelope(1, "Success", Base64.getEncoder().encodeToString(im.bytes));
    }

    /** Parses the app's MultipartRequest body (CRLF lines, parts between "--boundary" lines) byte-exactly; part headers are UTF-8. */
    static Map<String, Part> multipart(byte[] body, String ctype) {
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(ctype);
        if (!bm.find()) return parts;
        String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + bm.group(1).trim();
        int pos = s.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (s.startsWith("--", start)) break;
            if (s.startsWith("\r\n", start)) start += 2;
            int end = s.indexOf("\r\n" + delim, start);
            if (end < 0) break;
            String part = s.substring(start, end);
            int sep = part.indexOf("\r\n\r\n");
            if (sep >= 0) {
                Part pt = new Part();
                for (String h : new String(part.substring(0, sep).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).split("\r\n")) {
                    String lh = h.toLowerCase(Locale.ROOT);
                    if (lh.startsWith("content-disposition:")) {
                        pt.name = headerParam(h, "name");
                        pt.filename = headerParam(h, "filename");
                    } else if (lh.startsWith("content-type:")) pt.type = h.substring(13).trim();
                }
                pt.data = part.substring(sep + 4).getBytes(StandardCharsets.ISO_8859_1);
                if (pt.name != null) parts.put(pt.name, pt);
            }
            pos = end + 2;
        }
        return parts;
    }

    private static String headerParam(String header, String key) {
        Matcher m = Pattern.compile("(?:^|;)\\s*" + key + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(header);
        return m.find() ? m.group(1) : null;
    }

    /** A small JPEG preview (max 160 px); the original bytes when they cannot be decoded here. */
    static byte[] thumbnail(byte[] bytes) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
            if (src == null) return bytes;
            double k = Math.min(1.0, 160.0 / Math.max(src.getWidth(), src.getHeight()));
            int w = Math.max(1, (int) Math.round(src.getWidth() * k)), h = Math.max(1, (int) Math.round(src.getHeight() * k));
            BufferedImage t = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = t.createGraphics();
            g.drawImage(src, 0, 0, w, h, Color.WHITE, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            return ImageIO.write(t, "jpg", out) ? out.toByteArray() : bytes;
        } catch (Exception | LinkageError e) {
            return bytes;
        }
    }

    // ------------------------------------------------------------------ reference data

    /** The parsed reference-data.txt (format described at the top of that file). */
    static final class Ref {
        final Map<String, Integer> versions = new HashMap<String, Integer>();
        final List<String[]> categories = new ArrayList<String[]>(), types = new ArrayList<String[]>(),
                models = new ArrayList<String[]>(), oils = new ArrayList<String[]>(), labs = new ArrayList<String[]>();
        final Map<String, String[]> engines = new HashMap<String, String[]>(); // "typeId|ESN" -> engine line
        final Set<Integer> tsoTypes = new HashSet<Integer>();
        final Set<String> msp = new HashSet<String>();

        static Ref load() throws IOException {
            InputStream in = PortalServer.class.getResourceAsStream(DATA_FILE);
            if (in == null) {
                File f = new File("stubs/portal/" + DATA_FILE);
                if (!f.isFile()) throw new FileNotFoundException(DATA_FILE + " not on the class path nor at " + f.getAbsolutePath());
                in = new FileInputStream(f);
            }
            Ref r = new Ref();
            BufferedReader br = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = br.readLine()) != null; ) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    String[] c = line.split("\\|", -1);
                    for (int i = 0; i < c.length; i++) c[i] = c[i].trim();
                    switch (c[0]) {
                        case "version": r.versions.put(c[1], Integer.parseInt(c[2])); break;
                        case "category": r.categories.add(c); break;
                        case "type": r.types.add(c); if (c[4].equalsIgnoreCase("Y")) r.tsoTypes.add(Integer.parseInt(c[2])); break;
                        case "model": r.models.add(c); break;
                        case "oil": r.oils.add(c); break;
                        case "lab": r.labs.add(Arrays.copyOf(c, 17)); break;
                        case "engine": r.engines.put(c[1] + "|" + c[2].toUpperCase(Locale.ROOT), Arrays.copyOf(c, 8)); break;
                        case "msp": r.msp.add(c[1].toUpperCase(Locale.ROOT)); break;
                        default: throw new IOException("Unknown record in " + DATA_FILE + ": " + line);
                    }
                }
            } finally {
                br.close();
            }
            return r;
        }

        int version(String list) { Integer v = versions.get(list); return v == null ? 1 : v; }

        Object hierarchyJson() {
            List<Object> cats = new ArrayList<Object>();
            for (String[] c : categories) {
                List<Object> ts = new ArrayList<Object>();
                for (String[] t : types) {
                    if (!t[1].equals(c[1])) continue;
                    List<Object> ms = new ArrayList<Object>();
                    for (String[] m : models) if (m[1].equals(t[2])) ms.add(obj("name", m[3], "id", Integer.parseInt(m[2])));
                    ts.add(obj("name", t[3], "id", Integer.parseInt(t[2]), "model", ms));
                }
                cats.add(obj("name", c[2], "id", Integer.parseInt(c[1]), "type", ts));
            }
            return obj("version", version("equipmentHierarchy"), "category", cats);
        }

        Object oilCodesJson() {
            List<Object> list = new ArrayList<Object>();
            for (String[] o : oils) list.add(obj("name", o[2], "code", Integer.parseInt(o[1])));
            return obj("version", version("oilCodes"), "oilCodes", list);
        }

        Object labsJson() {
            List<Object> list = new ArrayList<Object>();
            String[] keys = {"addressLine1", "addressLine2", "city", "state", "zipCode", "region", "countryCode", "countryName"};
            for (String[] l : labs) {
                Map<String, Object> addr = new LinkedHashMap<String, Object>();
                boolean any = false;
                for (int i = 0; i < keys.length; i++) {
                    addr.put(keys[i], emptyToNull(l[8 + i]));
                    any |= l[8 + i] != null && !l[8 + i].isEmpty();
                }
                list.add(obj("labCode", l[1], "labName", l[2], "latitude", emptyToNull(l[3]), "longitude", emptyToNull(l[4]),
                        "email", nullToEmpty(l[5]), "fax", nullToEmpty(l[6]), "phoneNumber", nullToEmpty(l[7]), "labAddress", any ? addr : null));
            }
            return obj("version", version("labLocations"), "labLocations", list);
        }
    }

    // ------------------------------------------------------------------ small helpers

    private static String trim(String s) { return s == null ? "" : s.trim(); }

    private static String nullToEmpty(String s) { return s == null ? "" : s; }

    private static String emptyToNull(String s) { return s == null || s.isEmpty() ? null : s; }

    private static Integer intOrNull(String s) {
        try { return Integer.valueOf(trim(s)); } catch (NumberFormatException e) { return null; }
    }

    private static int hours(String s) {
        try { return (int) Double.parseDouble(trim(s)); } catch (NumberFormatException e) { return 0; }
    }

    /** Integer ids of a comma list ("1,2,8"); non-numbers are ignored. */
    private static List<Integer> ids(String list) {
        List<Integer> out = new ArrayList<Integer>();
        if (list != null) for (String p : list.split(",")) { Integer i = intOrNull(p); if (i != null && !out.contains(i)) out.add(i); }
        return out;
    }

    /** [{"id": n}, ...] for a comma list, or null when the field was not sent at all. */
    private static List<Object> idObjects(String list) {
        if (list == null) return null;
        List<Object> out = new ArrayList<Object>();
        for (Integer i : ids(list)) out.add(obj("id", i));
        return out;
    }

    private static String lookup(String[] pairs, String key) {
        for (int i = 0; i < pairs.length; i += 2) if (pairs[i].equals(key)) return pairs[i + 1];
        return "";
    }

    private static String names(String[] pairs, String list, String none) {
        StringBuilder sb = new StringBuilder();
        for (Integer i : ids(list)) {
            String n = lookup(pairs, String.valueOf(i));
            if (!n.isEmpty()) sb.append(sb.length() == 0 ? "" : ", ").append(n);
        }
        return sb.length() == 0 ? none : sb.toString();
    }

    /** "dd MMMM yyyy" with English month names, as SampleListResponse/DraftSampleResponse parse it. */
    private static String listDate(long ms) { return new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH).format(new Date(ms)); }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Splits on '&' and the first '=', then percent-decodes as UTF-8; '+' becomes a space only if plusIsSpace. */
    static Map<String, String> decodePairs(String raw, boolean plusIsSpace) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            out.put(pct(eq < 0 ? pair : pair.substring(0, eq), plusIsSpace), eq < 0 ? "" : pct(pair.substring(eq + 1), plusIsSpace));
        }
        return out;
    }

    private static String pct(String s, boolean plusIsSpace) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
            int lo = hi >= 0 ? Character.digit(s.charAt(i + 2), 16) : -1;
            if (c == '%' && lo >= 0) { out.write(hi * 16 + lo); i += 2; }
            else if (c == '+' && plusIsSpace) out.write(' ');
            else { byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8); out.write(b, 0, b.length); }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ JSON writing

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String envelope(int code, String message, Object value) {
        return json(obj("responseCode", code, "responseMessage", message, "responseValue", value));
    }

    static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) sb.append("null");
        else if (v instanceof Number || v instanceof Boolean) sb.append(v);
        else if (v instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (v instanceof Collection) {
            String sep = "[";
            for (Object o : (Collection<?>) v) { sb.append(sep); write(sb, o); sep = ","; }
            sb.append(sep.equals("[") ? "[]" : "]");
        } else quote(sb, v.toString());
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
