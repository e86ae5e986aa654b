/*
 * Settings screen for email sign-up and push-notification choices, kept in one private
 * SharedPreferences file and mirrored on a server. onCreate binds the views, fills the two
 * spinners from array resources, and calls setSettings to restore the stored choices onto fifty
 * checkboxes, an active box and the spinners. saveSettings turns the widgets into "1"/"0" strings
 * in shared fields and sends them as one GET through HttpAsyncTaskUpdate, which writes them to
 * prefs only when the reply contains "success". submitUser checks the password length and POSTs
 * the sign-up form through HttpAsyncTask. On success, HttpAsyncTask stores a marker key and swaps
 * the form for a thank-you panel. Network calls run on AsyncTask worker threads, and results are
 * handled back on the UI thread.
 */
package com.cybevik.hailreports;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The click handlers and the async tasks share fields without copying them. saveSettings fills the
 * flag strings, and HttpAsyncTaskUpdate.onPostExecute reads them when the reply arrives. So it
 * stores whatever the fields hold at that moment, which may not be what was sent in that request.
 */
public class Notifications extends Activity {
    EditText emailField;
    EditText passwordField;
    EditText firstField;
    EditText lastField;
    LinearLayout emailView;
    LinearLayout thankYouView;
    TextView thankYouEmail;
    TextView errorText;
    Spinner soundSpin;
    Spinner sizeSpin;
    /**
     * Opened once in onCreate. Every read and write in this class goes through this one private
     * file: the registration id, the sign-up marker, the push choices, and one key per checkbox
     * named after the two letters before Chk.
     */
    SharedPreferences prefs;
    CheckBox activeChk;
    /**
     * Read fresh from prefs on each save. It is an empty string when no id has been stored.
     */
    public String regID;
    /**
     * Each checkbox is paired with a String field of the same two letters, which saveSettings sets
     * to "1" or "0". These fields stay null until the first save.
     */
    public CheckBox AKChk;
    public String AK;
    public CheckBox ALChk;
    public String AL;
    public CheckBox AZChk;
    public String AZ;
    public CheckBox ARChk;
    public String AR;
    public CheckBox CAChk;
    public String CA;
    public CheckBox COChk;
    public String CO;
    public CheckBox CTChk;
    public String CT;
    public CheckBox DEChk;
    public String DE;
    public CheckBox FLChk;
    public String FL;
    public CheckBox GAChk;
    public String GA;
    public CheckBox HIChk;
    public String HI;
    public CheckBox IDChk;
    public String ID;
    public CheckBox ILChk;
    public String IL;
    public CheckBox INChk;
    public String IN;
    public CheckBox IAChk;
    public String IA;
    public CheckBox KSChk;
    public String KS;
    public CheckBox KYChk;
    public String KY;
    public CheckBox LAChk;
    public String LA;
    public CheckBox MEChk;
    public String ME;
    public CheckBox MDChk;
    public String MD;
    public CheckBox MAChk;
    public String MA;
    public CheckBox MIChk;
    public String MI;
    public CheckBox MNChk;
    public String MN;
    public CheckBox MSChk;
    public String MS;
    public CheckBox MOChk;
    public String MO;
    public CheckBox MTChk;
    public String MT;
    public CheckBox NEChk;
    public String NE;
    public CheckBox NVChk;
    public String NV;
    public CheckBox NHChk;
    public String NH;
    public CheckBox NJChk;
    public String NJ;
    public CheckBox NMChk;
    public String NM;
    public CheckBox NYChk;
    public String NY;
    public CheckBox NCChk;
    public String NC;
    public CheckBox NDChk;
    public String ND;
    public CheckBox OHChk;
    public String OH;
    public CheckBox OKChk;
    public String OK;
    public CheckBox ORChk;
    public String OR;
    public CheckBox PAChk;
    public String PA;
    public CheckBox RIChk;
    public String RI;
    public CheckBox SCChk;
    public String SC;
    public CheckBox SDChk;
    public String SD;
    public CheckBox TNChk;
    public String TN;
    public CheckBox TXChk;
    public String TX;
    public CheckBox UTChk;
    public String UT;
    public CheckBox VTChk;
    public String VT;
    public CheckBox VAChk;
    public String VA;
    public CheckBox WAChk;
    public String WA;
    public CheckBox WVChk;
    public String WV;
    public CheckBox WIChk;
    public String WI;
    public CheckBox WYChk;
    public String WY;
    /**
     * Holds spinner item text, not a position. It is stored on a successful save but is never part
     * of the request URL.
     */
    public String pushSound;
    /**
     * Spinner item text, sent as the size parameter and stored under PUSH_SIZE. setSettings maps
     * the text back to a spinner position.
     */
    public String pushSize;
    /**
     * "1" when activeChk is ticked, else "0", the same encoding the per-box flags use.
     */
    public String pushActive;

    /**
     * Only read in this class, in saveSettings; nothing here writes it.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String MyPREFERENCES = "Mysharedpreferences";

    /**
     * Only whether this key exists matters. onCreate tests contains(), and HttpAsyncTask writes
     * the value "On", which nothing reads back.
     */
    public static final String emailKey = "emailSignUpKey";
    /**
     * These three keys hold spinner item text for sound and size, and "1" or "0" for the active
     * flag.
     */
    public static final String PUSH_SOUND = "push_sound";
    public static final String PUSH_SIZE = "push_size";
    public static final String ACTIVE = "push_active";

    /**
     * Binds every view first, hides the thank-you panel, attaches the adapters, then calls
     * setSettings. The order matters because setSettings checks boxes and selects spinner
     * positions, so the views and adapters must already be in place.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        emailField = (EditText) findViewById(R.id.emailText);
        passwordField = (EditText) findViewById(R.id.passwordText);
        firstField = (EditText) findViewById(R.id.firstText);
        lastField = (EditText) findViewById(R.id.lastText);
        thankYouEmail = (TextView) findViewById(R.id.emailAlertThanks);
        errorText = (TextView) findViewById(R.id.errorText);
        emailView = (LinearLayout) findViewById(R.id.emailView);
        soundSpin = (Spinner) findViewById(R.id.pushSound);
        sizeSpin = (Spinner) findViewById(R.id.pushSizes);
        activeChk = (CheckBox) findViewById(R.id.pushChk);
        AKChk = (CheckBox) findViewById(R.id.AKChk);
        ALChk = (CheckBox) findViewById(R.id.ALChk);
        AZChk = (CheckBox) findViewById(R.id.AZChk);
        ARChk = (CheckBox) findViewById(R.id.ARChk);
        CAChk = (CheckBox) findViewById(R.id.CAChk);
        COChk = (CheckBox) findViewById(R.id.COChk);
        CTChk = (CheckBox) findViewById(R.id.CTChk);
        DEChk = (CheckBox) findViewById(R.id.DEChk);
        FLChk = (CheckBox) findViewById(R.id.FLChk);
        GAChk = (CheckBox) findViewById(R.id.GAChk);
        HIChk = (CheckBox) findViewById(R.id.HIChk);
        IDChk = (CheckBox) findViewById(R.id.IDChk);
        ILChk = (CheckBox) findViewById(R.id.ILChk);
        INChk = (CheckBox) findViewById(R.id.INChk);
        IAChk = (CheckBox) findViewById(R.id.IAChk);
        KSChk = (CheckBox) findViewById(R.id.KSChk);
        KYChk = (CheckBox) findViewById(R.id.KYChk);
        LAChk = (CheckBox) findViewById(R.id.LAChk);
        MEChk = (CheckBox) findViewById(R.id.MEChk);
        MDChk = (CheckBox) findViewById(R.id.MDChk);
        MAChk = (CheckBox) findViewById(R.id.MAChk);
        MIChk = (CheckBox) findViewById(R.id.MIChk);
        MNChk = (CheckBox) findViewById(R.id.MNChk);
        MSChk = (CheckBox) findViewById(R.id.MSChk);
        MOChk = (CheckBox) findViewById(R.id.MOChk);
        MTChk = (CheckBox) findViewById(R.id.MTChk);
        NEChk = (CheckBox) findViewById(R.id.NEChk);
        NVChk = (CheckBox) findViewById(R.id.NVChk);
        NHChk = (CheckBox) findViewById(R.id.NHChk);
        NJChk = (CheckBox) findViewById(R.id.NJChk);
        NMChk = (CheckBox) findViewById(R.id.NMChk);
        NYChk = (CheckBox) findViewById(R.id.NYChk);
        NCChk = (CheckBox) findViewById(R.id.NCChk);
        NDChk = (CheckBox) findViewById(R.id.NDChk);
        OHChk = (CheckBox) findViewById(R.id.OHChk);
        OKChk = (CheckBox) findViewById(R.id.OKChk);
        ORChk = (CheckBox) findViewById(R.id.ORChk);
        PAChk = (CheckBox) findViewById(R.id.PAChk);
        RIChk = (CheckBox) findViewById(R.id.RIChk);
        SCChk = (CheckBox) findViewById(R.id.SCChk);
        SDChk = (CheckBox) findViewById(R.id.SDChk);
        TNChk = (CheckBox) findViewById(R.id.TNChk);
        TXChk = (CheckBox) findViewById(R.id.TXChk);
        UTChk = (CheckBox) findViewById(R.id.UTChk);
        VTChk = (CheckBox) findViewById(R.id.VTChk);
        VAChk = (CheckBox) findViewById(R.id.VAChk);
        WAChk = (CheckBox) findViewById(R.id.WAChk);
        WVChk = (CheckBox) findViewById(R.id.WVChk);
        WIChk = (CheckBox) findViewById(R.id.WIChk);
        WYChk = (CheckBox) findViewById(R.id.WYChk);

        thankYouView = (LinearLayout) findViewById(R.id.thankyouView);
        prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Hidden first, so a user with no stored sign-up sees only the email form. The block at
        // the end reverses this when the marker exists.
        thankYouView.setVisibility(View.GONE);
        // The positions chosen in setSettings assume the item order of the pushSizes array.
        ArrayAdapter<CharSequence> adapterSize = ArrayAdapter.createFromResource(this, R.array.pushSizes, android.R.layout.simple_spinner_item);
        adapterSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpin.setAdapter(adapterSize);
        // setSettings relies on positions 0 and 2 of pushSounds holding the texts "Tone" and
        // "Silent".
        ArrayAdapter<CharSequence> adapterSounds = ArrayAdapter.createFromResource(this, R.array.pushSounds, android.R.layout.simple_spinner_item);
        adapterSounds.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        soundSpin.setAdapter(adapterSounds);
        // With an empty prefs file, every box ends up unchecked and the sound spinner lands on
        // position 1.
        setSettings();
        // Once a sign-up has succeeded on this install, the thank-you panel replaces the form.
        // newEmailAddress swaps them back without removing the key, so the next onCreate shows the
        // thank-you panel again.
        if (prefs.contains(emailKey)) {
            emailView.setVisibility(View.GONE);
            thankYouView.setVisibility(View.VISIBLE);
            thankYouEmail.setText(R.string.emailThankYou);

        }
    }

    /**
     * Takes a View so it can serve as a click handler. It snapshots the spinners and boxes into
     * fields, builds one GET URL and hands it to a new HttpAsyncTaskUpdate. Nothing is written to
     * prefs here; that happens only after the server answers with success.
     */
    public void saveSettings(View v) {
        // The item text, not its index, is captured, so the server and prefs see the label itself,
        // for example "All".
        pushSize = sizeSpin.getSelectedItem().toString();
        pushSound = soundSpin.getSelectedItem().toString();
        // A missing id gives "", and the request is still sent with an empty registrationid value.
        regID = prefs.getString(PROPERTY_REG_ID, "");
        Log.v("RegID", regID);
        // Each box becomes the string "1" or "0". The server gets these strings joined with
        // commas, and setSettings later compares the stored value against "1".
        if(activeChk.isChecked()) {
            pushActive = "1";
        } else {
            pushActive = "0";
        }
        // The boxes are read in one fixed order that the URL below repeats. Position in the comma
        // list is the only link between a value and its checkbox. Adding or reordering a box means
        // changing both places, plus the matching keys in setSettings and HttpAsyncTaskUpdate.
        if(AKChk.isChecked()) {
            AK = "1";
        } else {
            AK = "0";
        }
        if(ALChk.isChecked()) {
            AL = "1";
        } else {
            AL = "0";
        }
        if(AZChk.isChecked()) {
            AZ = "1";
        } else {
            AZ = "0";
        }
        if(ARChk.isChecked()) {
            AR = "1";
        } else {
            AR = "0";
        }
        if(CAChk.isChecked()) {
            CA = "1";
        } else {
            CA = "0";
        }
        if(COChk.isChecked()) {
            CO = "1";
        } else {
            CO = "0";
        }
        if(CTChk.isChecked()) {
            CT = "1";
        } else {
            CT = "0";
        }
        if(DEChk.isChecked()) {
            DE = "1";
        } else {
            DE = "0";
        }
        if(FLChk.isChecked()) {
            FL = "1";
        } else {
            FL = "0";
        }
        if(GAChk.isChecked()) {
            GA = "1";
        } else {
            GA = "0";
        }
        if(HIChk.isChecked()) {
            HI = "1";
        } else {
            HI = "0";
        }
        if(IDChk.isChecked()) {
            ID = "1";
        } else {
            ID = "0";
        }
        if(ILChk.isChecked()) {
            IL = "1";
        } else {
            IL = "0";
        }
        if(INChk.isChecked()) {
            IN = "1";
        } else {
            IN = "0";
        }
        if(IAChk.isChecked()) {
            IA = "1";
        } else {
            IA = "0";
        }
        if(KSChk.isChecked()) {
            KS = "1";
        } else {
            KS = "0";
        }
        if(KYChk.isChecked()) {
            KY = "1";
        } else {
            KY = "0";
        }
        if(LAChk.isChecked()) {
            LA = "1";
        } else {
            LA = "0";
        }
        if(MEChk.isChecked()) {
            ME = "1";
        } else {
            ME = "0";
        }
        if(MDChk.isChecked()) {
            MD = "1";
        } else {
            MD = "0";
        }
        if(MAChk.isChecked()) {
            MA = "1";
        } else {
            MA = "0";
        }
        if(MIChk.isChecked()) {
            MI = "1";
        } else {
            MI = "0";
        }
        if(MNChk.isChecked()) {
            MN = "1";
        } else {
            MN = "0";
        }
        if(MSChk.isChecked()) {
            MS = "1";
        } else {
            MS = "0";
        }
        if(MOChk.isChecked()) {
            MO = "1";
        } else {
            MO = "0";
        }
        if(MTChk.isChecked()) {
            MT = "1";
        } else {
            MT = "0";
        }
        if(NEChk.isChecked()) {
            NE = "1";
        } else {
            NE = "0";
        }
        if(NVChk.isChecked()) {
            NV = "1";
        } else {
            NV = "0";
        }
        if(NHChk.isChecked()) {
            NH = "1";
        } else {
            NH = "0";
        }
        if(NJChk.isChecked()) {
            NJ = "1";
        } else {
            NJ = "0";
        }
        if(NMChk.isChecked()) {
            NM = "1";
        } else {
            NM = "0";
        }
        if(NYChk.isChecked()) {
            NY = "1";
        } else {
            NY = "0";
        }
        if(NCChk.isChecked()) {
            NC = "1";
        } else {
            NC = "0";
        }
        if(NDChk.isChecked()) {
            ND = "1";
        } else {
            ND = "0";
        }
        if(OHChk.isChecked()) {
            OH = "1";
        } else {
            OH = "0";
        }
        if(OKChk.isChecked()) {
            OK = "1";
        } else {
            OK = "0";
        }
        if(ORChk.isChecked()) {
            OR = "1";
        } else {
            OR = "0";
        }
        if(PAChk.isChecked()) {
            PA = "1";
        } else {
            PA= "0";
        }
        if(RIChk.isChecked()) {
            RI = "1";
        } else {
            RI = "0";
        }
        if(SCChk.isChecked()) {
            SC = "1";
        } else {
            SC = "0";
        }
        if(SDChk.isChecked()) {
            SD = "1";
        } else {
            SD = "0";
        }
        if(TNChk.isChecked()) {
            TN = "1";
        } else {
            TN = "0";
        }
        if(TXChk.isChecked()) {
            TX = "1";
        } else {
            TX = "0";
        }
        if(UTChk.isChecked()) {
            UT = "1";
        } else {
            UT = "0";
        }
        if(VTChk.isChecked()) {
            VT = "1";
        } else {
            VT = "0";
        }
        if(VAChk.isChecked()) {
            VA = "1";
        } else {
            VA = "0";
        }
        if(WAChk.isChecked()) {
            WA = "1";
        } else {
            WA = "0";
        }
        if(WVChk.isChecked()) {
            WV = "1";
        } else {
            WV = "0";
        }
        if(WIChk.isChecked()) {
            WI = "1";
        } else {
            WI = "0";
        }
        // Last of the fifty flags that feed the state parameter.
        if(WYChk.isChecked()) {
            WY = "1";
        } else {
            WY = "0";
        }


        // Example: with the active box ticked and only AKChk and ALChk ticked, the URL ends in
        // active=1&state=1,1,0,0,… with fifty values and forty-nine commas. The sound choice is
        // not part of this request.
        String url =
                "http://www.storm-service.example/App/update_phones.php?registrationid=" + regID + "&size=" + pushSize +
                        "&active=" + pushActive + "&state=" + AK + "," + AL + "," + AZ + "," + AR + "," + CA + "," + CO + "," + CT + "," +
                        DE + "," + FL + "," + GA + "," + HI + "," + ID + "," + IL + "," + IN + "," + IA + "," + KS + "," +
                        KY + "," + LA + "," + ME + "," + MD + "," + MA + "," + MI + "," + MN + "," + MS + "," + MO + "," + MT + "," +
                        NE + "," + NV + "," + NH + "," + NJ + "," + NM + "," + NY + "," + NC + "," + ND + "," + OH + "," +
                        OK + "," + OR + "," + PA + "," + RI + "," + SC + "," + SD + "," + TN + "," + TX + "," + UT + "," +
                        VT + "," + VA + "," + WA + "," + WV + "," + WI + "," + WY;
        Log.v("URL", url);
        // A fresh task is created per click, since an AsyncTask instance can run only once. GET
        // runs on a worker thread, and the reply comes back on the UI thread in onPostExecute.
        new HttpAsyncTaskUpdate().execute(url);

    }

    /**
     * Maps prefs back onto the widgets. Each key is read with default "", and only the exact
     * string "1" checks a box, so a missing key, "0" or any other value leaves it unchecked. The
     * literal keys must match those HttpAsyncTaskUpdate writes.
     */
    public void setSettings() {
        boolean checkBoxActive;
        // ACTIVE drives activeChk; each two-letter key that follows drives the checkbox with the
        // same letters.
        checkBoxActive = prefs.getString(ACTIVE, "").equals("1");
        activeChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("AK", "").equals("1");
        AKChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("AL", "").equals("1");
        ALChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("AZ", "").equals("1");
        AZChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("AR", "").equals("1");
        ARChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("CA", "").equals("1");
        CAChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("CO", "").equals("1");
        COChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("CT", "").equals("1");
        CTChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("DE", "").equals("1");
        DEChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("FL", "").equals("1");
        FLChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("GA", "").equals("1");
        GAChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("HI", "").equals("1");
        HIChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("ID", "").equals("1");
        IDChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("IL", "").equals("1");
        ILChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("IN", "").equals("1");
        INChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("IA", "").equals("1");
        IAChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("KS", "").equals("1");
        KSChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("KY", "").equals("1");
        KYChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("LA", "").equals("1");
        LAChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("ME", "").equals("1");
        MEChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("MD", "").equals("1");
        MDChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("MA", "").equals("1");
        MAChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("MI", "").equals("1");
        MIChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("MN", "").equals("1");
        MNChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("MS", "").equals("1");
        MSChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("MO", "").equals("1");
        MOChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("MT", "").equals("1");
        MTChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("NE", "").equals("1");
        NEChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("NV", "").equals("1");
        NVChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("NH", "").equals("1");
        NHChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("NJ", "").equals("1");
        NJChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("NM", "").equals("1");
        NMChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("NY", "").equals("1");
        NYChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("NC", "").equals("1");
        NCChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("ND", "").equals("1");
        NDChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("OH", "").equals("1");
        OHChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("OK", "").equals("1");
        OKChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("OR", "").equals("1");
        ORChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("PA", "").equals("1");
        PAChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("RI", "").equals("1");
        RIChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("SC", "").equals("1");
        SCChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("SD", "").equals("1");
        SDChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("TN", "").equals("1");
        TNChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("TX", "").equals("1");
        TXChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("UT", "").equals("1");
        UTChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("VT", "").equals("1");
        VTChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("VA", "").equals("1");
        VAChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("WA", "").equals("1");
        WAChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("WV", "").equals("1");
        WVChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("WI", "").equals("1");
        WIChk.setChecked(checkBoxActive);
        checkBoxActive = prefs.getString("WY", "").equals("1");
        WYChk.setChecked(checkBoxActive);
        // Example: "Tone" selects position 0 and "Silent" selects 2. Anything else, including ""
        // on a fresh install, selects 1.
        pushSound = prefs.getString(PUSH_SOUND, "");
        switch (pushSound){
            case "Tone":
                soundSpin.setSelection(0);
                break;
            case "Silent":
                soundSpin.setSelection(2);
                break;
            default:soundSpin.setSelection(1);
                break;
        }
        // The text is first turned into an index: "All" gives 0, and the two other matched labels
        // give 1 and 2. Anything else, including "" when nothing was saved, gives -1.
        pushSize = prefs.getString(PUSH_SIZE, "");
        int sizeInt;
        switch (pushSize){
            case "All":
                sizeInt = 0;
                break;
            case "1.75":
                sizeInt = 1;
                break;
            case "2.50":
                sizeInt = 2;
                break;
            default:sizeInt = -1;
                break;
        }
        // -1 falls to the default branch and calls nothing, so the spinner keeps the item it
        // already shows. The matched labels must equal the pushSizes item text that saveSettings
        // stored.
        switch (sizeInt){
            case 0:
                sizeSpin.setSelection(0);
                break;
            case 1:
                sizeSpin.setSelection(1);
                break;
            case 2:
                sizeSpin.setSelection(2);
                break;
            default:break;
        }
    }

    /**
     * Click handler for the sign-up form. It checks only the password length, then POSTs all four
     * fields; empty email or name fields are sent as they are.
     */
    public void submitUser(View v) {
        // Resets any message left from a previous attempt before this one runs.
        errorText.setText(" ");
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        String first = firstField.getText().toString();
        String last = lastField.getText().toString();
        // Reads the field a second time instead of using password; both hold the same text at this
        // point.
        boolean goodPwd = isPasswordValid(passwordField.getText().toString());
        if (!goodPwd) {
            // Example: "abc" (3 characters) or an 11-character password shows this error, and no
            // request is sent.
            errorText.setText(R.string.passwordLengthError);
        } else {
            // Form values are encoded so characters like '&' or '+' reach the server intact; the
            // form goes over HTTPS in the request body, so the password is in no URL
            new HttpAsyncTask().execute("https://www.storm-service.example/App/users_setup.php", "email=" + Uri.encode(email) + "&password=" + Uri.encode(password) + "&first=" + Uri.encode(first) + "&last=" + Uri.encode(last));
        }
    }

    /**
     * Shows the form again using INVISIBLE rather than GONE, so the thank-you panel keeps its
     * space in the layout. emailKey stays in prefs.
     */
    public void newEmailAddress(View v) {
        thankYouView.setVisibility(View.INVISIBLE);
        emailView.setVisibility(View.VISIBLE);
    }

    /**
     * Accepts lengths 4 to 10 inclusive: "abcd" and "abcdefghij" pass, "abcdefghijk" fails. A null
     * argument throws NullPointerException.
     */
    public static boolean isPasswordValid(String password) {
        return (password.length() > 3 && password.length() < 11);
    }

    /**
     * A blocking GET, so it must run off the UI thread, as HttpAsyncTaskUpdate does. It returns
     * the body with line breaks removed, "Did not work!" when there is no stream, or "" after any
     * exception. Callers only look for "success", so the last two count as failure.
     */
    public static String GET(String url) {
        String result = "";
        try {
            // A new DefaultHttpClient is created per call, so no client is shared between saves.
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse httpResponse = httpclient.execute(new HttpGet(url));

            // getEntity() can be null for a reply without a body. The resulting
            // NullPointerException is caught below and yields "".
            InputStream inputStream = httpResponse.getEntity().getContent();

            if (inputStream != null) result = convertInputStreamToString(inputStream);
            else result = "Did not work!";
        } catch (Exception e) {
            // String.valueOf turns a null message into the text null, since getLocalizedMessage
            // may return null.
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }

    /** Posts form, an encoded name=value&... string, to url and returns the answer. */
    public static String POST(String url, String form) {
        // Like GET, this blocks, logs any failure and then returns "". setDoOutput(true) lets the
        // connection send a body, which makes the request a POST.
        String result = "";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            // The server is told to parse the body as form fields, which is why submitUser encodes
            // each value.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream outputStream = connection.getOutputStream();
            // The body is sent as UTF-8 bytes. Closing the stream finishes the body before the
            // reply is read.
            outputStream.write(form.getBytes("UTF-8"));
            outputStream.close();
            // getInputStream throws IOException for error status codes such as 404 or 500, so
            // those replies also end up as "" through the catch.
            result = convertInputStreamToString(connection.getInputStream());
        } catch (Exception e) {
            Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
        }
        return result;
    }

    /**
     * Reads with the platform default charset. readLine drops line terminators and nothing is put
     * back, so a reply "ok\nsuccess" becomes "oksuccess". The substring checks in the tasks still
     * work on the joined text.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String result = "";
        String line;
        try {
            while ((line = bufferedReader.readLine()) != null) result += line;
        } finally {
            // Closes the stream even when reading throws. The exception still reaches the caller,
            // whose catch turns it into "".
            inputStream.close();
        }
        return result;

    }

    /**
     * Runs the sign-up request; its two parameters are the URL and then the encoded form.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * urls[0] is the address and urls[1] the form. Calling execute with fewer than two strings
         * throws ArrayIndexOutOfBoundsException on the worker thread.
         */
        @Override
        protected String doInBackground(String... urls) {return POST(urls[0], urls[1]);}
        @Override
        protected void onPostExecute(String result) {
            // result is never null here, because POST always returns a String, so contains()
            // cannot throw.
            Log.v("Status", result);
            // "success" is tested first, so a reply holding both words counts as a successful
            // sign-up.
            if(result.contains("success")){
            SharedPreferences.Editor editor = prefs.edit();
            // Only the key's presence is used later; the value "On" is never read.
            editor.putString(emailKey,"On");
            editor.apply();
            thankYouView.setVisibility(View.VISIBLE);
            emailView.setVisibility(View.GONE);
            // Literal text here, while onCreate uses R.string.emailThankYou for the same panel.
            thankYouEmail.setText("Thank you for signing up for email alerts!\nYou will receive an email with more information.");
        }
        else if (result.contains("duplicate")){
            // Any other reply, including "" from a failed connection, falls through to the generic
            // message below.
            errorText.setText(R.string.duplicateEmail);
            }
        else{errorText.setText(R.string.emailSignUpEmail);
            }
        }
    }

    /**
     * Runs the settings upload: one URL in, GET's reply out. The shared fields are read when the
     * reply arrives, not when the task starts.
     */
    private class HttpAsyncTaskUpdate extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {return GET(urls[0]);}
        /**
         * Prefs are written only after a reply containing "success". On a network failure or any
         * other reply, the widgets keep their new state but prefs keep the old one, so the next
         * setSettings restores the old choices.
         */
        @Override
    protected void onPostExecute(String result) {
            Log.v("Status", result);
        if (result.contains("success")) {
            SharedPreferences.Editor editor = prefs.edit();
            // PUSH_SOUND is stored even though the request never carried it.
            editor.putString(PUSH_SIZE, pushSize);
            editor.putString(PUSH_SOUND, pushSound);
            editor.putString(ACTIVE, pushActive);
            editor.putString(AL, pushActive);
            // These are the same two-letter literal keys that setSettings reads.
            editor.putString("AK",AK );
            editor.putString("AL", AL);
            editor.putString("AZ", AZ);
            editor.putString("AR", AR);
            editor.putString("CA", CA);
            editor.putString("CO", CO);
            editor.putString("CT", CT);
            editor.putString("DE", DE);
            editor.putString("FL", FL);
            editor.putString("GA", GA);
            editor.putString("HI", HI);
            editor.putString("ID", ID);
            editor.putString("IL", IL);
            editor.putString("IN", IN);
            editor.putString("IA", IA);
            editor.putString("KS", KS);
            editor.putString("KY", KY);
            editor.putString("LA", LA);
            editor.putString("ME", ME);
            editor.putString("MD", MD);
            editor.putString("MA", MA);
            editor.putString("MI", MI);
            editor.putString("MN", MN);
            editor.putString("MS", MS);
            editor.putString("MO", MO);
            editor.putString("MT", MT);
            editor.putString("NE", NE);
            editor.putString("NV", NV);
            editor.putString("NH", NH);
            editor.putString("NJ", NJ);
            editor.putString("NM", NM);
            editor.putString("NY", NY);
            editor.putString("NC", NC);
            editor.putString("ND", ND);
            editor.putString("OH", OH);
            editor.putString("OK", OK);
            editor.putString("OR", OR);
            editor.putString("PA", PA);
            editor.putString("RI", RI);
            editor.putString("SC", SC);
            editor.putString("SD", SD);
            editor.putString("TN", TN);
            editor.putString("TX", TX);
            editor.putString("UT", UT);
            editor.putString("VT", VT);
            editor.putString("VA", VA);
            editor.putString("WA", WA);
            editor.putString("WV", WV);
            editor.putString("WI", WI);
            editor.putString("WY", WY);
            // apply() writes to disk in the background but updates the in-memory prefs at once, so
            // a later setSettings already sees the new values.
            editor.apply();
            // Shown only after prefs have been updated.
            Toast.makeText(getApplicationContext(), "Push Settings Saved Successfully", Toast.LENGTH_SHORT).show();
        }else{
            // Shown for any reply without "success", including "" from a failed request.
            Toast.makeText(getApplicationContext(), "There was an error saving your settings. If the error persists please contact the developer.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
