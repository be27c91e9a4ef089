package com.milafen.qoco;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.milafen.qoco.permission.JPUSH_MESSAGE";
    }
}
