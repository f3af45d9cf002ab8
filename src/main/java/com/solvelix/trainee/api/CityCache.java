/*
 * Holds the province list read from the bundled city.json asset and loads it on demand. While the
 * list is still null, getProvinces and isEmpty post a DataResetTask to the worker thread's
 * handler, and loadProvinces fills the list from the asset. All three methods share the provinces
 * field under the instance lock.
 */
package com.solvelix.trainee.api;

import cn.qqtheme.framework.entity.Province;
import cn.qqtheme.framework.util.ConvertUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvelix.trainee.config.StoragePaths;
import com.solvelix.trainee.task.DataResetTask;
import com.solvelix.trainee.task.WorkerThread;

import java.util.ArrayList;

/**
 * 城市数据缓存对象类
 */
public class CityCache {

    private static CityCache instance = null;
    private ArrayList<Province> provinces = null;

    // 构造函数
    private CityCache(){ }

    public static synchronized CityCache getInstance(){
        if(instance == null){
            instance = new CityCache();
        }
        return instance;
    }

    /** 获取省市区数据，未加载时在后台线程中加载 */
    public synchronized ArrayList<Province> getProvinces(){
        // While the list is null, this returns null at once because the posted task runs later on
        // the worker thread, so callers must handle null and ask again. Each call made before
        // loading finishes posts another task.
        if(provinces == null){
            DataResetTask task = new DataResetTask();
            WorkerThread.getInstance().getHandler().post(task);
        }

        return provinces;
    }

    public synchronized boolean isEmpty(){
        if(provinces == null) {
            DataResetTask task = new DataResetTask();
            WorkerThread.getInstance().getHandler().post(task);
            return true;
        } else {
            return false;
        }
    }

    /** 加载城市数据 */
    public synchronized void loadProvinces(){
        // 读取 assets 中的城市数据
        try {
            // Any failure to open or parse the asset leaves provinces null, so later getProvinces
            // or isEmpty calls post a load task again.
            provinces = new Gson().fromJson(ConvertUtils.toString(StoragePaths.getContext().getAssets().open("city.json")),
                    new TypeToken<ArrayList<Province>>(){}.getType());
        } catch (Exception e){ provinces = null; }
    }

}// end class
