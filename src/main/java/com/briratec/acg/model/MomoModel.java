/*
 * Declares a model with no fields or methods.
 */
package com.briratec.acg.model;

public class MomoModel {
}
