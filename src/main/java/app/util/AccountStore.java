/*
 * Keeps a list of account records as a JSON array in account.txt and one guest account as a JSON
 * object in ykaccount.txt, reading and writing both through FileUtils. Each save reads the whole
 * list, merges the new record by game id and account name, and rewrites the whole file. Lookups
 * parse the file again on every call. getLatestAccount picks the greatest record by OrderRecord's
 * natural order. One shared instance is handed out by getInstance.
 */
package app.util;

import account.OrderRecord;
import android.content.Context;
import googlepay.FentezoApiFactory;
import googlepay.FentezoSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStore {
    /**
     * Both file names are relative to the app's external files directory that FileUtils uses.
     */
    private String ykAccountFileName = "ykaccount.txt";
    private String accountFileName = "account.txt";
    private static AccountStore instance;
    private int bufferSize = 8192;
    private String logTag = "FileAccountUtils";
    /**
     * Used only for the human-readable timeString key; the readers never parse that key back, so
     * changing the pattern changes nothing they return.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");

    //将账号保存到文件中
    private void saveAccounts(Context context, ArrayList<OrderRecord> records){
        // Serializes every record, in list order, into one JSON array and overwrites the account
        // file with it; a JSONException while building leaves the file untouched. Keys map to
        // getters as gameid=orderId, account=productName, usertype=status, openid=extra,
        // pass=serverName, token=remark, time=timestamp, and both readers rely on this same
        // mapping.
        try {  
            boolean isSuccess = true;
            JSONArray dataArray = new JSONArray();
            for (int i = 0; i < records.size(); i++) {
                JSONObject data = new JSONObject();
                OrderRecord record = records.get(i);
                data.put("gameid", record.getOrderId());
                data.put("account", record.getProductName());
                data.put("usertype", record.getStatus());
                data.put("openid",record.getExtra());
                data.put("pass",record.getServerName());
                data.put("token",record.getRemark());
                data.put("time",record.getTimestamp());
                // DateFormat.format accepts the long timestamp as a Number of milliseconds since
                // the epoch.
                data.put("timeString",this.dateFormat.format(record.getTimestamp()));
                dataArray.put(data);
            }
            isSuccess = writeFile(context, accountFileName, dataArray.toString());
            if (isSuccess){
                Logger.warn(logTag,"账号写入文件成功");
            }else{
                Logger.error(logTag, "账号写入文件失败");
            }
        }catch (JSONException e){
            e.printStackTrace();
            Logger.error(logTag, "fun#SaveAccountData  JSONException：" + e.toString());
        }
    }
    
    /**
     * Adds record to the given list, creating the list when it is null, and rewrites the file; a
     * null record still causes a rewrite of the existing list.
     */
    private void appendAccount(Context context, OrderRecord record, ArrayList<OrderRecord> records){
       
        if (records == null){
            records = new ArrayList<OrderRecord>();
        }

        if (record != null) {
            records.add(record);
        }
        
        saveAccounts(context, records);
       
       
    }
    
    /**
     * Overwrites the guest file with a single object that has no gameid, token or time keys. When
     * StringUtils.isNullOrEmptyOrNullString reports the record's serverName as empty, the pass
     * value comes from the UserPrefs string stored under ykpwd instead.
     */
    private void writeYkAccount(Context context, OrderRecord record) {
        try {
            boolean isSuccess = true;
            JSONObject obj = new JSONObject();
            
            obj.put("account", record.getProductName());
            obj.put("usertype", record.getStatus());
            obj.put("openid",record.getExtra());
            if (!StringUtils.isNullOrEmptyOrNullString(record.getServerName())) {
                obj.put("pass",record.getServerName());
            }else{
                 obj.put("pass", UserPrefs.readString("ykpwd", context));
            }
            isSuccess = writeFile(context, ykAccountFileName, obj.toString());
            
            if (isSuccess){
                Logger.warn(logTag,"游客账号写入文件成功");
            }else{
                Logger.error(logTag, "游客账号写入文件失败");
            }
        }catch (JSONException e){
            e.printStackTrace();
            Logger.error(logTag, "fun#SaveYKAccountData  JSONException：" + e.toString());
        }
    }
    /**
     * Returns null when the file is missing, empty or not a JSON array; otherwise it returns a
     * list, which may be empty. usertype is read with getInt, so an entry without a usertype
     * convertible to int throws and is logged and dropped. Every other key falls back to a
     * default, such as -1 for gameid or time.
     */
    private ArrayList<OrderRecord> readAllAccounts(Context context){
        ArrayList<OrderRecord> records;
        String jsonStr  = readAccountsFile(context);
        // The file holds passwords and tokens, so only its size is logged
        Logger.warn(logTag, "account data length: " + (jsonStr == null ? 0 : jsonStr.length()));
        if (jsonStr == null || jsonStr.length() == 0){
            return null;
        }else{
            try {
                JSONArray dataArray = new JSONArray(jsonStr);
                records = new ArrayList<OrderRecord>();

                for(int j = 0; j < dataArray.length(); ++j) {
                    try {
                        JSONObject data = dataArray.getJSONObject(j);
                        OrderRecord record = new OrderRecord();
                        record.setOrderId(data.optString("gameid", "-1"));
                        record.setServerName(data.optString("pass", ""));
                        record.setRemark(data.optString("token", ""));
                        record.setExtra(data.optString("openid", ""));
                        record.setProductName(data.optString("account",""));
                        record.setStatus(data.getInt("usertype"));
                        record.setTimestamp(data.optLong("time", -1L));
                        records.add(record);
                    } catch (JSONException e) {
                        // a broken entry is left out; the others are kept
                        Logger.error(logTag, "fun#getAllData entry " + j + ": " + e.toString());
                    }
                }
                return records;
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.error(logTag, "fun#getAllData " + e.toString());
                return null;
            }
        }
    }
    /**
     * Same parsing as readAllAccounts, but keeps only entries whose gameid equals gameId. The
     * comparison uses the default -1 for a missing gameid, so a gameId of "-1" also matches
     * entries stored without one. A null gameId matches nothing and gives an empty list.
     */
    private ArrayList<OrderRecord>  readAccountsByGameId(Context context, String gameId ){
        ArrayList<OrderRecord> records;
        String jsonStr  = readAccountsFile(context);
        if (jsonStr == null || jsonStr.length() == 0){
            return null;
        }else{
            try {
                JSONArray dataArray = new JSONArray(jsonStr);
                records = new ArrayList<OrderRecord>();
                for(int j = 0; j < dataArray.length(); ++j) {
                    try {
                        JSONObject data = dataArray.getJSONObject(j);
                        if (!data.optString("gameid", "-1").equals(gameId))
                            continue;

                        OrderRecord record = new OrderRecord();
                        record.setOrderId(data.optString("gameid", "-1"));
                        record.setServerName(data.optString("pass", ""));
                        record.setRemark(data.optString("token", ""));
                        record.setExtra(data.optString("openid", ""));
                        record.setProductName(data.optString("account",""));
                        record.setStatus(data.getInt("usertype"));
                        record.setTimestamp(data.optLong("time", -1L));
                        records.add(record);
                    } catch (JSONException e) {
                        // a broken entry is left out; the others are kept
                        Logger.error(logTag, "fun#getData entry " + j + ": " + e.toString());
                    }
                }
                return records;
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.error(logTag, "fun#getData " + e.toString());
                return null;
            }
        }
    }
    /**
     * Filters an already-parsed list in memory by order id. It returns null for a null or empty
     * input and an empty list when nothing matches, and saveAccount treats the two cases alike.
     */
    private ArrayList<OrderRecord>  filterByGameId(ArrayList<OrderRecord> records, String gameId){
        ArrayList<OrderRecord> accounts = null;
        if (records == null || records.size() == 0){
            return null;
        }else{
            accounts = new ArrayList<OrderRecord>();
            for(int i = 0; i < records.size(); ++i) {
                OrderRecord record = records.get(i);
                if (record.getOrderId().equals(gameId)){
                    accounts.add(record);
                }
            }
            return accounts;
        }
    }
    
    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static AccountStore getInstance(){
        if(instance == null){
            instance = new AccountStore();
        }
        return instance;
    }
    
    private String readAccountsFile(Context context){
        return FileUtils.readFile(context,accountFileName,false, false);
    }
    private String readYkAccountFile(Context context){
        return FileUtils.readFile(context,ykAccountFileName,false, false);
    }

    /**
     * Deletes the guest file, after which getYkAccount returns null.
     */
    public void clearYkAccount(Context context){
        FileUtils.deleteFile(context, ykAccountFileName, false);
    }
    /**
     * Scans the full list in file order and returns the first record whose productName (stored
     * under account) equals username, across all game ids. Returns null when the file is missing
     * or unparseable or has no match.
     */
    public OrderRecord findAccount(Context context, String username){
        OrderRecord target = null;
        ArrayList<OrderRecord> records = readAllAccounts(context);
        if (records!=null){
            ArrayList<OrderRecord> findlist = new ArrayList<OrderRecord>();
            for (int i= 0; i< records.size();i++){
                OrderRecord record = records.get(i);
                if (record.getProductName().equals(username)){
                    target = record;
                    break;
                }
            }
        }
        return target;
    }
    // 获取最新的账号
    public OrderRecord getLatestAccount (Context context, String gameId){
        // Sorts the records for gameId by OrderRecord's natural order and returns the last, that
        // is the greatest, one. Only when gameId has no records does it fall back to the greatest
        // record of the whole file, which may belong to another game. For example, a file holding
        // only game 2 records answers a request for game 7 with a game 2 record. null means the
        // file is empty or unreadable.
        ArrayList<OrderRecord> findlist = null;

        findlist = readAccountsByGameId(context,gameId);
        if (findlist!=null && findlist.size()!=0){
            Collections.sort(findlist);
            return findlist.get(findlist.size()-1);
        }else{
            // 指定gameId的无数据，读取默认账号，未指定游戏
            findlist = readAllAccounts(context);
            if (findlist!=null && findlist.size()!=0){
                Collections.sort(findlist);
                return findlist.get(findlist.size() - 1);
            }else{
                Logger.error(logTag, "fun#getAccountData  数据不存在");
                return null;
            }
        }
    }
    // 读取游客账号
    public OrderRecord getYkAccount(Context context){
        // Returns null when the guest file is missing or empty, or when its usertype cannot be
        // read as an int. The order id is not stored in the file; it is filled from the game id
        // that FentezoSettings gives for FentezoApiFactory's current activity, so it reflects the
        // running game at read time.
        OrderRecord record = null;
        String jsonStr = readYkAccountFile(context);
        if (jsonStr!=null && jsonStr.length()!= 0){
            try {
                JSONObject data = new JSONObject(jsonStr);
                record = new OrderRecord();
                // 设置成 gameid
                record.setOrderId(FentezoSettings.getInstance().getGameId(FentezoApiFactory.getInstance().getCurrentActivity()));
                record.setServerName(data.optString("pass", ""));
                record.setExtra(data.optString("openid", ""));
                record.setProductName(data.optString("account", ""));
                record.setStatus(data.getInt("usertype"));
            }catch (JSONException e){
                e.printStackTrace();
                Logger.error(logTag, "fun#getData " + e.toString());
                return null;
            }
            
        }
        return record;
    }
    /**
     * Replaces any previous guest account; only one guest record is kept.
     */
    public void saveYkAccount(Context context, OrderRecord record){
        this.writeYkAccount(context, record);
    }

    /**
     * Upserts record: an entry with the same order id and product name is updated in place,
     * otherwise the record is appended, and the whole list is rewritten. Example: with stored
     * entries (gameid 1, account a) and (gameid 2, account b), saving (1, c) finds game 1 entries
     * but no name match, so it is appended. Saving (1, a) with an empty password updates the first
     * entry and keeps its stored password. record must not be null, since its order id is read
     * first.
     */
    public void saveAccount(Context context, OrderRecord record){
         ArrayList<OrderRecord> records = readAllAccounts(context);
         ArrayList<OrderRecord> findlist = null;

         findlist = filterByGameId(records, record.getOrderId());
         // When the file is missing, records is null and the filter returns null, so appendAccount
         // creates a fresh list; in the else branch records is therefore non-null.
         if (findlist == null || findlist.size() == 0){
             appendAccount(context, record, records);
         }else{
             boolean isFind = false;
             // The loop does not stop at the first match, so duplicate entries with the same game
             // id and name are all updated.
             for(int i= 0; i< records.size(); i++){ 
                 OrderRecord item = records.get(i);
                 if ((item.getOrderId().equals(record.getOrderId()))){
                     if (!item.getProductName().equals(record.getProductName())){
                         continue;
                     }else{
                         
                         String newpwd = record.getServerName();
                         // A blank new password keeps the stored one, while status, extra,
                         // timestamp and remark are overwritten even when empty.
                         if (!StringUtils.isNullOrEmptyOrNullString(newpwd)) {
                            item.setServerName(newpwd);
                         }
                         item.setStatus(record.getStatus());
                         item.setExtra(record.getExtra());
                         item.setTimestamp(record.getTimestamp());
                         item.setRemark(record.getRemark());
                         isFind = true;
                     }
                 }
             }
            if(!isFind){
                records.add(record);
            }
            saveAccounts(context, records);
         }
    }
    /**
     * Always writes plain text with caching off; the file is truncated and replaced, not appended
     * to.
     */
    public boolean writeFile(Context context, String fileName, String content) {
        return FileUtils.writeFile(context, fileName, content, false, false);

    }
}
