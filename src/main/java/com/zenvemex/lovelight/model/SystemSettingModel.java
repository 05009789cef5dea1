/*
 * Declares an empty model class with no fields or methods.
 */
package com.zenvemex.lovelight.model;

public class SystemSettingModel {
}
