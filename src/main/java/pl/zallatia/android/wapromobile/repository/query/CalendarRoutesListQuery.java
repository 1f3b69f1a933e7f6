/*
 * Builds the SQL for a calendar list of route visits. Each route detail row, joined to its route,
 * customer, route kind and optional customer contact, becomes one calendar item with start and end
 * times, icon ids chosen by the route kind letter, a completion flag, a status label and an
 * address line. The constructor fills the two end-time placeholders from the route plan hour
 * increment parameter and stores the result as the query template; no query parameters are bound.
 */
package pl.zallatia.android.wapromobile.repository.query;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

public class CalendarRoutesListQuery extends DbExecuteSingleQuery {

    /**
     * The template holds two placeholders. #1 is the number of minutes added to the start when
     * HourEnd is null, which gives EndDate. #2 is one less than #1 and feeds the all-day test,
     * which adds one minute back so that both paths measure the same span. The start is HourBeg,
     * or HourPlan when HourBeg is null. IsAllDayEvent is 1 only when end minus start reaches a
     * full day in julianday units. Example with increment 15, start 10:00 and no HourEnd: 10:14
     * plus 1 minute is 10:15, a gap of about 0.0104 day, so the flag is 0.
     */
    private static final String SelectRoutesQuery="select  r.RouteId as Id, 1 as TypeId, 142 as Type, 140 as EntityTypeId, " +
            "rk.RouteName as Header, null as SecondHeader, " +
            "rd.Remarks as Description, " +

            "coalesce( rd.HourBeg, rd.HourPlan ) as StartDate, " +
            "ifnull( rd.HourEnd, strftime('%Y-%m-%d %H:%M:%f', datetime( coalesce( rd.HourBeg, rd.HourPlan ), '+#1 minutes'))) as EndDate, " +
            "case " +
            "  when rk.RouteKindItr = 'E' then 1280 " +
            "  when rk.RouteKindItr = 'T' then 1278 " +
            "  else 1277 " +
            "end as SmallIconId, " +
            "case " +
            "  when rk.RouteKindItr = 'E' then 1280 " +
            "  when rk.RouteKindItr = 'T' then 1278 " +
            "  else 1277 " +
            "end as BigIconId, " +
            "case " +
            "  when rk.RouteKindItr = 'E' then 1280 " +
            "  when rk.RouteKindItr = 'T' then 1278 " +
            "  else 1277 " +
            "end as CalendarBigIconId, " +
            "case " +
            "  when rd.Status = 2 then 1 " +   // rd.Status = 2 - Wykonana
            "  when rd.Status = 3 then 2 " +   // rd.Status = 3 - Niewykonana
            "  else 0 " +
            "end as Completed, " +
            "2 as Priority, 1036 as PriorityImageId, " +
            "(((julianday(datetime(ifnull(rd.HourEnd, datetime(coalesce( rd.HourBeg, rd.HourPlan ), '+#2 minutes')),'+1 minutes')) - julianday(coalesce( rd.HourBeg, rd.HourPlan ))) >= 1.0) ) as IsAllDayEvent, date(coalesce( rd.HourBeg, rd.HourPlan )) as TaskDate, " +
            " " +
            "c.Name as Context, " +
            "'1401' as ActivityType, " +
            "c.City || case ifnull(c.City,'') when '' then '' else ', ' end " +
            " || c.Street || ' ' || cast( c.LocumNumber as TEXT) " +
            "|| case ifnull(cc.ContactId,0) when 0 then '' else ', ' || cc.FirstName || ' ' || cc.LastName end as Address, " +
            "case rd.Status " +
            "  when 0 then 'Zaplanowana' " +
            "  when 1 then 'Rozpoczęta' " +
            "  when 2 then 'Wykonana' " +
            "  when 3 then 'Niewykonana' " +
            "  else 'Nieznany status' " +
            "end as NameStatus, " +
            "2 as ActivityStereotypeId, " +
            "0 as ColumnLevel, " +
            "r.RouteDate as DateCreated, " +
            " " +
            "c.Name as ShortName, " +
            "'TS' as ColumnFormat, " +
            "rd.CustomerId, " +
            "cc.FirstName || ' ' || cc.LastName as NameContact " +

            "from dbo_Route r, dbo_RouteDetail rd, dbo_Customer c, " +
            "dbo_RouteKind rk " +
            " left join dbo_CustomerContact cc on cc.ContactId = rd.ContactId " +
            "where rd.RouteId = r.RouteId " +
            "and c.CustomerId = rd.CustomerId " +
            "and rd.RouteKindId = rk.RouteKindId " +
            "order by rd.HourPlan";

    /**
     * Any failure while preparing goes to ExceptionHandler and construction still returns. If the
     * failure happens before setQueryTemplate, the object has no template.
     */
    public CalendarRoutesListQuery(EntityData entityData) {
        try {
            prepareQuery();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void prepareQuery() throws Exception {
        // 15 is passed to ParameterManager as the fallback value for this parameter.
        int hourIncrement = ParameterManager.getInteger( ParameterType.RoutePlanHourIncrement, 15 );
        // A zero increment would make EndDate equal StartDate and turn #2 into -1 minutes, so zero
        // is replaced by 15 as well.
        if(hourIncrement == 0){
            hourIncrement = 15;
        }
        // Both placeholders are plain text replacements that run on every occurrence, and neither
        // token contains the other, so their order does not matter.
        String sqlQuery = SelectRoutesQuery.replace("#1", String.valueOf(hourIncrement));


        // For example, increment 15 writes 14 here, and the SQL then adds the remaining minute
        // itself.
        sqlQuery = sqlQuery.replace("#2", String.valueOf(hourIncrement - 1));

        setQueryTemplate(sqlQuery);
    }
}
