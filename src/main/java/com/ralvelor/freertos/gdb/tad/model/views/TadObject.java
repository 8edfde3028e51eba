package com.ralvelor.freertos.gdb.tad.model.views;

/**
 * TadObject is used instead of 'Object' to
 * avoid unsafe implementations and improve code readability (elegance).<br/>
 * TadObject should be extended as a generic type <T extends TadObject> on a kernel object
 * class eg.<br/>
 * public class Task <b>extends TadObject</b>.<br/>
 */
public abstract class TadObject {

}
