/*
 * Passed to Route.find; RouteDetail.getVisit chooses the constant from its create flag.
 */
package pl.zallatia.android.wapromobile.entity.route;

/**
 * How Route.find treats a day without a route: NoContext only looks it up (null when there is
 * none), CreateIfNotExists creates the day's route.
 */
public enum RouteContext
{
	NoContext,
	CreateIfNotExists
}
