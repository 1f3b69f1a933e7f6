package ZallaTia.Controls.BarcodeScanner.View;

public class ViewfinderView 
{
}
