/*
 * Each instance wraps one SQL statement and its bound arguments. savePurchase or deletePurchase
 * builds it and execute runs it, while queryPurchases reads rows directly. Every call opens the
 * database through a new DbHelper and closes it when done, so no connection is held between calls.
 * Rows are keyed by purchase token, which links a saved row to its later delete.
 */
package com.cyrelia.google.database.observer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.billingclient.api.Purchase;
import com.cyrelia.google.database.bean.PurchaseBean;
import com.sq.sdk.tool.util.SQContextWrapper;
import com.sq.sdk.tool.util.SqLogUtil;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地购买记录（SQLite）：每个 GP purchaseToken 一行，发货完成后删除。execute() 在当前线程同步执行
 */
public class PurchaseObservable {
    private static final String TABLE = "purchase";

    private final String mSql;
    private final Object[] mArgs;

    private PurchaseObservable(String sql, Object[] args) {
        mSql = sql;
        mArgs = args;
    }

    public static PurchaseObservable savePurchase(PurchaseBean bean) {
        Purchase purchase = bean.getPurchase();
        // INSERT OR REPLACE on the token key means saving the same purchase again overwrites its
        // row instead of failing. The row gets a new rowid, so it moves to the end of the query
        // order.
        return new PurchaseObservable("INSERT OR REPLACE INTO " + TABLE
                + " (token, uuid, sku_title, sku_price, purchase_json, signature) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{purchase.getPurchaseToken(), bean.getUuid(), bean.getSkuTitle(), bean.getSkuPrice(),
                        purchase.getOriginalJson(), purchase.getSignature()});
    }

    public static PurchaseObservable deletePurchase(PurchaseBean bean) {
        // Only the token picks the row, and the bean's other fields are ignored. A token with no
        // row deletes nothing.
        return new PurchaseObservable("DELETE FROM " + TABLE + " WHERE token = ?",
                new Object[]{bean.getPurchase().getPurchaseToken()});
    }

    /**
     * 按存入顺序返回全部购买记录，最新存入的在最后
     */
    public static List<PurchaseBean> queryPurchases() {
        List<PurchaseBean> beans = new ArrayList<>();
        // On first use, getWritableDatabase also creates the table through onCreate.
        SQLiteDatabase db = new DbHelper(SQContextWrapper.getApplicationContext()).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT uuid, sku_title, sku_price, purchase_json, signature FROM " + TABLE
                + " ORDER BY rowid", null);
        try {
            while (cursor.moveToNext()) {
                try {
                    // Column indexes follow the SELECT list: 0 uuid, 1 sku_title, 2 sku_price, 3
                    // purchase_json, 4 signature.
                    beans.add(new PurchaseBean(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                            new Purchase(cursor.getString(3), cursor.getString(4))));
                } catch (JSONException e) {
                    SqLogUtil.e("购买记录解析失败: " + e.getMessage());
                }
            }
        } finally {
            // Closing in finally releases the cursor and database even if reading throws.
            cursor.close();
            db.close();
        }
        return beans;
    }

    public void execute() {
        SQLiteDatabase db = new DbHelper(SQContextWrapper.getApplicationContext()).getWritableDatabase();
        try {
            // The arguments bind to the statement's ? placeholders in order.
            db.execSQL(mSql, mArgs);
        } finally {
            db.close();
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Version 1 matches the only schema onCreate builds.
            super(context, "sq_purchase.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // token is the primary key, so the table holds at most one row per purchase token.
            db.execSQL("CREATE TABLE " + TABLE + " (token TEXT PRIMARY KEY, uuid TEXT, sku_title TEXT,"
                    + " sku_price TEXT, purchase_json TEXT, signature TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // 只有第 1 版表结构
        }
    }
}
