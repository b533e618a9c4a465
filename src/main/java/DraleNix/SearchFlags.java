package DraleNix;

class SearchFlags
		{
			 public boolean b1 = true;
			 public boolean b2 = true;
			 public boolean b3 = false;
			 public boolean b4 = false;
		}
