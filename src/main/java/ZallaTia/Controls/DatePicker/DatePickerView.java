package ZallaTia.Controls.DatePicker;

public class DatePickerView 
{
}
