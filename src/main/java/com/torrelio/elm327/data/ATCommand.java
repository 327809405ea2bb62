package com.torrelio.elm327.data;

/**
 * AT指令的父类
 */
public abstract class ATCommand {


}
