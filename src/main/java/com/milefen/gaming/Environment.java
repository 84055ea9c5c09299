/*
 * Lists the two environments, Sandbox and Production, code can choose between.
 */
package com.milefen.gaming;

public enum Environment {
  Sandbox,
  Production
}
