package ZallaTia.Controls.DateTime;

public class DateTimePicker 
{
}
