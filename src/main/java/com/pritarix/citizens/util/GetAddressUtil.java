/*
 * Loads province and city names from a text asset in the constructor and answers queries from
 * memory. Lines are read in order. A code ending in ten zeros starts a new province list, and
 * later lines join that list until the next province. codeMap keeps the first code seen for each
 * name. A read error is printed and leaves whatever was parsed before it.
 */
package com.pritarix.citizens.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 省市数据：读取 assets/area.txt（每行 "12位区划代码 名称"，省级代码后十位为 0，其后紧跟所辖地级市）。
 */
public class GetAddressUtil {

    private static final String AREA_FILE = "area.txt";

    private List<String> provinceList = new ArrayList<String>();
    private HashMap<String, List<String>> cityMap = new HashMap<String, List<String>>();
    private HashMap<String, String> codeMap = new HashMap<String, String>();

    public GetAddressUtil(Context context) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(AREA_FILE), "UTF-8"));
            String line;
            // Points at the current province's list. It is null until the first province line, so
            // earlier lines only enter codeMap.
            List<String> cities = null;
            while ((line = reader.readLine()) != null) {
                int space = line.indexOf(' ');
                if (space < 0) {
                    // Lines without a space are skipped.
                    continue;
                }
                String code = line.substring(0, space);
                String name = line.substring(space + 1).trim();
                // First entry wins, so a name that appears again later keeps its earlier code.
                if (!codeMap.containsKey(name)) {
                    codeMap.put(name, code);
                }
                // Example: 110000000000 ends in ten zeros and starts a province, while
                // 110100000000 does not and joins it.
                if (code.endsWith("0000000000")) {
                    provinceList.add(name);
                    cities = new ArrayList<String>();
                    cityMap.put(name, cities);
                } else if (cities != null) {
                    cities.add(name);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public List<String> getProvinceList() {
        // Returns the stored list itself, so a caller that changes it changes later results.
        return provinceList;
    }

    /** 省下的地级市；直辖市、特别行政区等没有下级时返回只含该省名的列表 */
    public List<String> getCityList(String province) {
        List<String> cities = cityMap.get(province);
        // An unknown name also lands here and gets a fresh one-element list containing that name.
        if (cities == null || cities.isEmpty()) {
            List<String> self = new ArrayList<String>();
            self.add(province);
            return self;
        }
        return cities;
    }

    /** 省或市的12位区划代码，未知名称返回 null */
    public String getCode(String name) {
        return codeMap.get(name);
    }
}
