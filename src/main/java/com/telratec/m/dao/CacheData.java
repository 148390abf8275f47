/*
 * Holds one cache row, a numeric key and a text value, which CacheDataDao maps to the CACHE_DATA
 * table with id as the primary key.
 */
package com.telratec.m.dao;

/**
 * 缓存数据，id 为 CachKey 中的缓存编号，value 为缓存的 json
 */
public class CacheData {

    private Long id;
    private String value;

    public CacheData() {
    }

    public CacheData(Long id) {
        this.id = id;
    }

    public CacheData(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
