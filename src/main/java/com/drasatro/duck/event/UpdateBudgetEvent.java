/*
 * Carries no data; its type alone signals that the budget was updated.
 */
package com.drasatro.duck.event;

public class UpdateBudgetEvent {

}
