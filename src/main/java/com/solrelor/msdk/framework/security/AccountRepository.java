/*
 * Keeps the member-account history as a JSON array in a private app file. The file is loaded once
 * into an in-memory list at construction and rewritten whole after every change. insert and delete
 * both go through innerDelete, which flags matching entries instead of removing them. save then
 * writes only unflagged entries, so a flagged entry leaves the file at once but stays in the list
 * until the next construction. New entries go to index 0, keeping the list newest first, and
 * getAccounts hands out this live list itself.
 */
package com.solrelor.msdk.framework.security;

import android.content.Context;
import android.util.Log;

import com.solrelor.msdk.framework.security.accounts.LoggedAccount;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 历史账号存储库 使用Json格式做序列化和反序列化,存到File中
 */
public class AccountRepository {
    private static final String TAG = "AccountRepository_Tag";

    private static final String FILENAME = "td_accounts";

    private Context context;

    /**
     * Ordered newest first; it may hold entries flagged deleted since the last load.
     */
    private ArrayList<AccountInfo> accounts;

    public AccountRepository(Context context) {
        this.context = context;

        accounts = new ArrayList<>();

        init();
    }

    /**
     * Leaves the list empty when the file is missing. Any read or parse exception is printed and
     * swallowed, and entries parsed before the failure stay in the list.
     */
    private void init() {
        FileInputStream file;

        try {
            if (context.getFileStreamPath(FILENAME).exists()) {
                file = context.openFileInput(FILENAME);
            } else {
                return;
            }

            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // Reads in 1024-byte chunks until read reports no more bytes, then decodes the whole
            // buffer with the platform default charset.
            while (true) {
                len = file.read(buffer);

                if (len <= 0) {
                    break;
                }
                byteArray.write(buffer, 0, len);
            }
            file.close();
            String jsonData = byteArray.toString();
            // the data holds passwords, so only its size is logged
            Log.d(TAG, "init's jsonData length is " + jsonData.length());

            JSONArray jsonArray = new JSONArray(jsonData);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // The opt calls turn missing keys into empty strings, and a missing bind flag into
                // false. Such entries fail isValidated and are dropped on the next line.
                AccountInfo accountInfo = new AccountInfo(
                        jsonObject.optString("display_name"),
                        jsonObject.optString("user_id"),
                        jsonObject.optString("password"),
                        jsonObject.optBoolean("has_mobile_bind"),
                        jsonObject.optString("lastest_login_date")
                );

                if (accountInfo.isValidated())
                    accounts.add(accountInfo);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insert(LoggedAccount account) {
        Log.d(TAG, "insert");
        // Records a sign-in with today's date in yyyy-MM-dd form, taken from the device clock and
        // default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String format = simpleDateFormat.format(new Date());
        AccountInfo accountInfo = new AccountInfo(
                account.getDisplayName(),
                account.getUserId(),
                account.getPassword(),
                account.hasMobileBind(),
                format
        );

        // Flags every earlier entry whose user id matches ignoring case, so only the new one is
        // saved. Example: history [bob, ann] and a sign-in by Ann give [Ann, bob, ann flagged] in
        // memory and [Ann, bob] on disk.
        innerDelete(accountInfo);

        accounts.add(0, accountInfo);
        save();


    }

    private void innerDelete(AccountInfo accountInfo) {
        for (int i = 0; i < accounts.size(); i++) {
            AccountInfo storedAccountInfo = accounts.get(i);
            // Every match is flagged, not just the first, and the list never shrinks here.
            if (storedAccountInfo.getUserid().equalsIgnoreCase(accountInfo.getUserid())) {
                storedAccountInfo.setDeleted(true);
            }
        }
    }

    /**
     * Removes matching entries from the file at once, while their in-memory copies stay flagged.
     */
    public void delete(AccountInfo accountInfo) {
        innerDelete(accountInfo);
        save();
    }

    public List<AccountInfo> getAccounts() {
        return accounts;
    }

    /**
     * Serializes unflagged entries in list order and overwrites the whole file. A JSON error drops
     * only the affected entry; write errors are printed and ignored.
     */
    private void save() {
        JSONArray jsonArray = new JSONArray();

        for (int i = 0; i < accounts.size(); i++) {
            AccountInfo accountInfo = accounts.get(i);

            if (accountInfo.isDeleted()) {
                continue;
            }
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("display_name", accountInfo.getDisplayName());
                jsonObject.put("user_id", accountInfo.getUserid());
                jsonObject.put("password", accountInfo.getPassword());
                jsonObject.put("has_mobile_bind", accountInfo.hasMobileBind());
                jsonObject.put("lastest_login_date", accountInfo.getLastestLoginDate());

                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // the data holds passwords, so only the entry count is logged
        Log.d(TAG, "save's account count is " + jsonArray.length());

        try {
            // Without MODE_APPEND the file is truncated, so each save replaces the previous
            // content entirely.
            FileOutputStream file = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
            file.write(jsonArray.toString().getBytes("UTF-8"));
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
