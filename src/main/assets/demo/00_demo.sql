-- Demo database: what the start and login of a demo need. The database holds data (so the first
-- login does not start replication), its structure is the application's, and one user can log
-- in: login "demo", password "demo" (Password = ValueEncoder.encryptPassword("demo", "") with the
-- empty system id of an unregistered installation). Parameter 61 (UserLogin) = 1: the login and
-- password are typed in.
INSERT OR REPLACE INTO dbo_DatabaseInfo (DatabaseInfoId, ScriptVersion, SystemId, CreateDate)
VALUES (1, 'Wersja 8.90.2', '', '2026-01-01 00:00:00.000');
INSERT OR REPLACE INTO dbo_User (UserId, Login, Password, Name, GlobalAutoincrement)
VALUES (1, 'demo', '56F1D4907222C3777443791E36806F9EB28D16A90C23E33513BF35D2B4091A25', 'Użytkownik demonstracyjny', 1);
INSERT OR REPLACE INTO dbo_Parameter (ParameterId, Name, Value) VALUES (61, 'UserLogin', '1');
