package ZallaTia.Controls.TimePicker;

public class TimePickerView 
{
}
