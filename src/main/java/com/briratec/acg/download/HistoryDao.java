package com.briratec.acg.download;

import android.content.Context;

import com.briratec.acg.model.History;

import java.util.ArrayList;
import java.util.List;

// skeleton: compiles for its callers; its area writes it
public class HistoryDao {

    public HistoryDao(Context context) {
    }

    public boolean isExist(String sql, String[] args) {
        return false;
    }

    public void insert(History history) {
    }

    public List<History> getAll() {
        return new ArrayList<History>();
    }

    public void closeDatabase() {
    }
}
