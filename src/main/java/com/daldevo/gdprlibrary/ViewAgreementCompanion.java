/*
 * Empty type with no members; ViewAgreementFragment exposes a static field of it.
 */
package com.daldevo.gdprlibrary;

public final class ViewAgreementCompanion {
}
