package ZallaTia.Controls.DateTime;

public class DateTimeRange 
{
}
