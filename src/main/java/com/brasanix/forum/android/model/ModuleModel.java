package com.brasanix.forum.android.model;

/** The screen module that a topic list belongs to; the adapter is handed one. */
public class ModuleModel {
}
