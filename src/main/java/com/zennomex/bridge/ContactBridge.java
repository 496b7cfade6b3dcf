/*
 * Serves two JavaScript actions: picking one phone contact through the system picker, and opening
 * the in-app member chooser with an org id, default members and a cap. Each execute call stores
 * its IBridge and args in fields because the answers come later, in onPermissionResult and
 * onActivityResult. For the system picker on Android 6.0 and above, a missing READ_CONTACTS grant
 * first triggers a permission request, and a later grant opens the picker. A picked contact's name
 * and first phone number are read by getPhoneContacts and returned as JSON, while request code 2
 * results turn a staff list extra into a rows/total object.
 */
package com.zennomex.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.zennomex.hrms.bridge.HandJSBridge;
import com.zennomex.hrms.bridge.IBridge;
import com.zennomex.hrms.contact2.activity.Contact2Activity;
import com.zennomex.hrms.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class ContactBridge extends HandJSBridge {

    /**
     * Action names compared against the action string in execute; any other action gets no answer
     * at all.
     */
    private static String ACTION_OPEN_NATIVE_CONTACT = "openNativeContact";
    private static String ACTION_OPEN_HMAP_CONTACT = "openHmapContact";
    /**
     * Kept from the latest execute so the asynchronous result handlers can answer JavaScript; args
     * is kept so a granted permission can still open the picker.
     */
    private IBridge iBridge;
    private JSONObject args;

    @Override
    public void execute(String action, JSONObject args, IBridge iBridge) {
        super.execute(action, args, iBridge);
        this.iBridge = iBridge;
        this.args = args;
        if (ACTION_OPEN_NATIVE_CONTACT.equals(action)) {
            // Runtime permission checks exist only from Android 6.0 (M); earlier versions grant
            // READ_CONTACTS at install, so the picker opens directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(getActivity().getApplicationContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    // This request code 1 is matched in onPermissionResult. That is a different
                    // callback from onActivityResult, where the picker's code 1 arrives, so the
                    // two uses are kept apart.
                    ActivityCompat.requestPermissions(waitForResult(), new String[]{Manifest.permission.READ_CONTACTS}, 1);
                } else {
                    openNativeContact(args);
                }
            } else {
                openNativeContact(args);
            }
        } else if (ACTION_OPEN_HMAP_CONTACT.equals(action)) {
            openHmapContact(args);
        }
    }

    private void openNativeContact(JSONObject args) {
        // ACTION_PICK on Contacts.CONTENT_URI lets the user choose one contact; the returned data
        // URI points at that contact's row, which getPhoneContacts queries.
        Intent intent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        waitForResult().startActivityForResult(intent, 1);
    }

    private void openHmapContact(JSONObject args) {
        try {
            // getString throws JSONException when orgId is absent, which lands in the catch and
            // reports the missing orgId; the optional fields below fall back to defaults instead.
            String orgId = args.getString("orgId");
            // defaultMembers stays null when absent, so the chooser then receives null rather than
            // an empty list; each element is converted to its string form, e.g. [12, "a"] becomes
            // ["12", "a"].
            JSONArray array = args.optJSONArray("defaultMembers");
            ArrayList<String> defaultList = null;
            if (array != null) {
                defaultList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    defaultList.add(array.get(i).toString());
                }
            }
            // maxNum falls back to 500 when missing or not convertible to an int.
            int maxNum = args.optInt("maxNum", 500);
            Contact2Activity.startActivityForResult(waitForResult(), orgId, defaultList, maxNum);
        } catch (JSONException e) {
            e.printStackTrace();
            iBridge.error("orgId can't be null!");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an accepted pick is read here; any other result is a cancel.
        if (requestCode == 1) {

            if (resultCode != Activity.RESULT_OK || intent == null) {
                iBridge.error("user cancel");
            } else {
                Uri uri = intent.getData();
                // A null array means the contact query returned no cursor. The mobile slot can
                // still be null inside a non-null array, and put("mobile", null) then leaves the
                // mobile key out of the answer.
                String[] contacts = getPhoneContacts(uri);
                if (contacts != null) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("name", contacts[0]);
                        object.put("mobile", contacts[1]);
                        iBridge.success(object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    iBridge.error("no contact");
                }

            }
        } else if (requestCode == 2) {
            // This branch takes request code 2, and a result code other than 2 is a cancel. The
            // "staffInfos" extra must parse as a JSON array, which is returned as rows with its
            // length as total.
            if (resultCode != 2 || intent == null) {
                iBridge.error("user cancel");
            } else {
                String staffInfoStr = intent.getStringExtra("staffInfos");
                try {
                    JSONArray array = new JSONArray(staffInfoStr);
                    JSONObject object = new JSONObject();
                    object.put("rows", array);
                    object.put("success", true);
                    // For an array of three staff entries the answer is
                    // {"rows":[...],"success":true,"total":3}.
                    object.put("total", array.length());
                    iBridge.success(object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    iBridge.error("wrong result");
                }
            }
        }

    }

    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
        // The application context's resolver serves both queries: the first reads the picked
        // contact row, the second reads that contact's phone rows.
        ContentResolver cr = getActivity().getApplicationContext().getContentResolver();
        Cursor cursor = cr.query(uri, null, null, null, null);

        if (cursor != null) {
            cursor.moveToFirst();
            // PhoneLookup.DISPLAY_NAME has the same column name as the name column on a Contacts
            // row, so it finds the name in the picked contact cursor.
            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
            contact[0] = cursor.getString(nameFieldColumnIndex);
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            // Phone rows are matched by CONTACT_ID equal to the picked contact's _ID.
            Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
            if (phone != null) {
                // "data1" is the column name behind Phone.NUMBER, and only the contact's first
                // phone row is read (a contact without a phone has none).
                if (phone.moveToFirst()) {
                    contact[1] = phone.getString(phone.getColumnIndex("data1"));
                }
                phone.close();
            }
            cursor.close();
        } else {
            // Null makes onActivityResult answer "no contact".
            return null;
        }
        return contact;
    }

    @Override
    protected void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onPermissionResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // A grant opens the picker with the args saved by execute.
            if (Utils.isAllPermissionGranted(grantResults)) {
                openNativeContact(args);
            } else {
                // On denial, only a toast asks the user to grant contact-reading permission in app
                // settings; JavaScript receives no callback for this call.
                Toast.makeText(getActivity().getApplicationContext(), "请在 设置－>应用管理 为本应用授予 '读取联系人' 权限", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
