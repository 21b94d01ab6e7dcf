package com.velvilia.book.model;

/**
 * Description :基础实体类
 */
public class BaseModel {

}
