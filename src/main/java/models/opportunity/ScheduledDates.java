package models.opportunity;

/**
 * One entry of an opportunity's "scheduledDates"; the app reads none of its values.
 */
public class ScheduledDates {
}
